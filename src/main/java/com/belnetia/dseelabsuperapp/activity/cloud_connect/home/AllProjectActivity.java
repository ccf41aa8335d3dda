/*
 * Lists the project entries returned by ProjectFuncHelp in a recycler view and opens the video
 * player with a tapped entry's url. The list is filled once from local data. Pull-to-refresh and
 * load-more fetch nothing; they only close their indicator after a short delay. initData relies on
 * mRecyclerView having been found and given a layout manager in initView.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.home;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.device.material.VideoPlayActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.home.adapter.ProjectAdapter;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.home.help.ProjectFuncHelp;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.home.info.ProjectInfo;
import com.belnetia.dseelabsuperapp.widget.BaseTitle;
import com.belnetia.dseelabsuperapp.widget.CustomRecycleView;

import java.util.ArrayList;

public class AllProjectActivity extends BaseActivity {

    private CustomRecycleView mRecyclerView;
    private View view;
    private ArrayList<ProjectInfo.ProjectBean> mInfoList;
    private ProjectAdapter mAdapter;
    private BaseTitle mBaseTitle;

    @Override
    public void initView() {
        // The content view must be set before the findViewById calls below, or they find nothing.
        setContentView(R.layout.project_item_view);
        mBaseTitle = findViewById(R.id.titleView);
        mRecyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(manager);
        mBaseTitle.setVisibility(View.VISIBLE);
    }
    @Override
    public void initData() {
        mInfoList = ProjectFuncHelp.getInstance().getAllProjectContents();
        mAdapter = new ProjectAdapter(mInfoList,mContext);
        mRecyclerView.setAdapter(mAdapter);

        // Neither gesture loads anything, so both just stop the indicator through closeRefresh.
        mRecyclerView.setOnRecycleListener(new CustomRecycleView.OnRecycleListener() {
            @Override
            public void onRefresh() {
                closeRefresh();
            }

            @Override
            public void onLoadMore() {
                closeRefresh();
            }
        });

        mAdapter.setOnItemClickListenner(new ProjectAdapter.OnItemClickListenner() {
            @Override
            public void onListenner(String url) {
                //跳转到视频界面
                Bundle mBundle = new Bundle();
                // The video screen gets the project's url under the key "url".
                mBundle.putString("url",url);
                startActivitys(VideoPlayActivity.class,mBundle);
            }
        });
    }

    /**
     * Posts the end of the refresh or load indicator to the recycler view's queue 1000 ms later,
     * so the indicator stays in view for about a second before closing.
     */
    private void closeRefresh() {
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.endRefreshLoading();
            }
        },1000);
    }
}
