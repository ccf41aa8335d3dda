/*
 * Pages through a fixed list of fragments, keeping each one added to the fragment manager. Each
 * fragment is hidden when the pager drops its page and shown when the page is rebuilt, instead of
 * being detached. getItem tags each fragment with its position before handing it to the pager.
 */
package com.belnetia.dseelabsuperapp.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.belnetia.dseelabsuperapp.activity.base.BaseFragment;

import java.util.List;

public class DeviceViewPageAdapter extends FragmentPagerAdapter {

    private List<BaseFragment> mFragmentList;
    private FragmentManager mFragmentManager;

    public DeviceViewPageAdapter(FragmentManager fm, List<BaseFragment> mFragmentList) {
        super(fm);
        mFragmentManager = fm;
        this.mFragmentList = mFragmentList;
    }

    public Fragment getItem(int position) {
        BaseFragment frag = mFragmentList.get(position);
        // Each page gets its list position as the string argument "id", next to the arguments
        // it already has (a page's type, kept for the system's re-creation).
        Bundle bd = frag.getArguments() != null ? frag.getArguments() : new Bundle();
        bd.putString("id", "" + position);
        frag.setArguments(bd);
        return frag;
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // The page may have been hidden by destroyItem earlier, so it is shown again in its own
        // committed transaction.
        mFragmentManager.beginTransaction().show(fragment).commit();
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The base class is not called, so the fragment is only hidden; it is looked up by
        // position in the list, not taken from object.
        Fragment fragment = mFragmentList.get(position);
        mFragmentManager.beginTransaction().hide(fragment).commit();
    }
}
