/*
 * Hosts two child fragments, products and cases, in a ViewPager under a custom tab strip, and
 * keeps the two in step both ways. A tab click moves the pager, and a page change updates the tab
 * strip. The root view is inflated once in onCreate and returned by onCreateView, which runs
 * initView again each time and so builds new child fragments and a new adapter.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseFragment;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.home.view.TabLayoutProject;
import com.belnetia.dseelabsuperapp.adapter.DeviceViewPageAdapter;

import java.util.ArrayList;
import java.util.List;

public class HomePageFragment extends BaseFragment {

    private TabLayoutProject mTabDescLayout;
    // 切换的Fragment
    private List<BaseFragment> mInfoListFragments = new ArrayList<>();
    private ArrayList<String> mTabDescList;
    private ViewPager mVpViews;
    private View view;

    private ProductFragment mProductFragment;
    private ProjectFragment mProjectFragment;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         // Inflated once for each fragment instance; every onCreateView call returns this same
         // view.
         view = View.inflate(getActivity(), R.layout.first_page_view,null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs on each view creation, rebuilding the pages and tab data on the same inflated view.
        initView(view);
        return view;
    }

    public void initView(View view){
        mTabDescLayout = view.findViewById(R.id.tabDescLayout);
        mVpViews = view.findViewById(R.id.vpViews);

        //初始化
        mProductFragment = new ProductFragment();
        mProjectFragment = new ProjectFragment();
        // The fragment order must match the tab label order below: index 0 is products and index 1
        // is cases. A view created again starts from an empty list.
        mInfoListFragments.clear();
        mInfoListFragments.add(mProductFragment);
        mInfoListFragments.add(mProjectFragment);

        // Uses the child fragment manager because the pages are nested inside this fragment rather
        // than owned by the activity.
        DeviceViewPageAdapter adapter = new DeviceViewPageAdapter(getChildFragmentManager(), mInfoListFragments);
        mVpViews.setAdapter(adapter);
        //给tabLayout布局初始化数据
        mTabDescList = new ArrayList<>();
        // The label order must match the fragment order in mInfoListFragments, since a tab
        // position and a page index are used as the same number.
        mTabDescList.add(getString(R.string.dl_home_products));
        mTabDescList.add(getString(R.string.dl_home_cases));

        mTabDescLayout.initData(mTabDescList, true, false, new TabLayoutProject.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                // A tapped tab selects the page with the same index.
                mVpViews.setCurrentItem(position);
            }
        });
        mVpViews.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Covers swipes as well as tab taps, so the highlighted tab always follows the
                // page shown.
                mTabDescLayout.setCurrentText(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

}
