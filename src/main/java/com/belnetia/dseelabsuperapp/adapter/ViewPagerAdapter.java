/*
 * Feeds a fixed list of ready-made views to a ViewPager, one page per view.
 */
package com.belnetia.dseelabsuperapp.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    /*TAB DATA*/
    private List<View> mList;

    public ViewPagerAdapter(List tabData) {
        mList = tabData;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page view itself is the key returned here, which is why isViewFromObject can compare
        // by identity. A view can have only one parent at a time, so it must not already be
        // attached elsewhere.
        container.addView(mList.get(position));
        return mList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mList.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


}
