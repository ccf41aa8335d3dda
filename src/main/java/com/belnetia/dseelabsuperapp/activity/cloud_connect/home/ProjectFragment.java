/*
 * Shows projects grouped by title in tabbed pages. As in ProductFragment, the layout is inflated
 * once in onCreate and reused by onCreateView. initView finds the tab strip, pager and "all" row,
 * then initData fetches JSON on a background thread through ProjectFuncHelp and builds the pages
 * back on the UI thread. Each title gets a ProjectItemFragment holding the projects that
 * ProjectFuncHelp returns for that title, and these calls come only after getProjectTitles has
 * been given the JSON. Tabs and pages are kept in step by index: a tab click moves the pager, and
 * a page change highlights the tab.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseFragment;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.home.help.ProjectFuncHelp;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.home.info.ProjectInfo;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.home.view.TabLayoutProject;
import com.belnetia.dseelabsuperapp.adapter.DeviceViewPageAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProjectFragment extends BaseFragment {
    private View view;
    private ViewPager mVpViews;
    /**
     * Tab titles, replaced by the list that getProjectTitles returns.
     */
    private ArrayList<String> mProjectTabView = new ArrayList<>();
    private TabLayoutProject mTabDescLayout;
    /**
     * One page fragment per title, in title order.
     */
    private List<BaseFragment> mInfoListFragments = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = View.inflate(getActivity(), R.layout.project_view, null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initView(view);
        return view;
    }

    public void initView(View view) {

        mTabDescLayout = view.findViewById(R.id.tabDescLayout);
        mVpViews = view.findViewById(R.id.vpViews);
        // The "all" row gets its click listener only once the data has loaded.
        mAllLayout = view.findViewById(R.id.allLayout);
        initData();
    }

    private void initData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the fetch runs off the UI thread; every view change happens inside
                // runOnUiThread.
                final String json = ProjectFuncHelp.getInstance().readUrlData();
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProjectTabView = ProjectFuncHelp.getInstance().getProjectTitles(json);
                        // A null title list leaves the pager with no adapter, and no tab, page or
                        // "all" listeners are set.
                        if (mProjectTabView == null) {
                            return;
                        }
                        // Fragments are added in title order, so page index equals tab index. The
                        // tab and pager listeners below rely on this. A view created again starts
                        // from an empty list.
                        mInfoListFragments.clear();
                        for (int i = 0; i < mProjectTabView.size(); i++) {
                            String title = mProjectTabView.get(i);
                            ArrayList<ProjectInfo.ProjectBean> projectInfoLists = ProjectFuncHelp.getInstance().getProjectContents(title);
                            // For example, titles [A, B, C] give three fragments, so tab 1 and
                            // page 1 both show B's projects.
                            ProjectItemFragment fragment = new ProjectItemFragment(projectInfoLists);
                            mInfoListFragments.add(fragment);
                        }
                        // The child fragment manager is used because the pages live inside this
                        // fragment.
                        DeviceViewPageAdapter adapter = new DeviceViewPageAdapter(getChildFragmentManager(), mInfoListFragments);
                        mVpViews.setAdapter(adapter);

                        mTabDescLayout.initData(mProjectTabView, false, true, new TabLayoutProject.OnTabClickListener() {
                            @Override
                            public void onTabClick(int pos) {
                                mVpViews.setCurrentItem(pos);
                            }
                        });

                        mVpViews.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            }

                            @Override
                            public void onPageSelected(int position) {
                                // Swiping to page n highlights tab n; the scroll callbacks are
                                // left empty.
                                mTabDescLayout.setCurrentText(position);
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {
                            }
                        });

                        mAllLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // AllProjectActivity is opened with no extras.
                                startActivitys(AllProjectActivity.class, null);
                            }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     * Found in initView and given its click listener in initData once the data has loaded.
     */
    private LinearLayout mAllLayout;
}
