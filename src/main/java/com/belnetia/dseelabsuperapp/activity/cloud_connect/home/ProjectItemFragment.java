/*
 * Shows one page of project entries as a vertical list, and opens a video player when an entry
 * with a video is tapped. The list arrives through the constructor, which also stores it in the
 * arguments under "list". When the system re-creates the page, onCreate reads the list back from
 * there. onCreate inflates the layout once, and onCreateView hands that same view to initView,
 * which wires the recycler view to a ProjectAdapter. Pull-to-refresh and load-more load nothing:
 * each only ends its indicator after one second.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseFragment;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.device.material.VideoPlayActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.home.adapter.ProjectAdapter;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.home.info.ProjectInfo;
import com.belnetia.dseelabsuperapp.widget.CustomRecycleView;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class ProjectItemFragment extends BaseFragment {

    private CustomRecycleView mRecyclerView;
    private ArrayList<ProjectInfo.ProjectBean> mInfoList;
    private ProjectAdapter mAdapter;
    /**
     * Inflated once in onCreate and returned by onCreateView, so the page always shows this single
     * instance.
     */
    private View view;

    /**
     * For the system, re-creating the page after a restore: the list then comes back from the
     * arguments in onCreate.
     */
    public ProjectItemFragment() {
    }

    @SuppressLint("ValidFragment")
    public ProjectItemFragment(ArrayList<ProjectInfo.ProjectBean> mInfoList) {
        this.mInfoList = mInfoList;
        Bundle args = new Bundle();
        // The key "list" must match the one onCreate reads back.
        args.putSerializable("list", mInfoList);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A page the system re-creates gets its list back from the arguments.
        if (getArguments() != null) mInfoList = (ArrayList<ProjectInfo.ProjectBean>) getArguments().getSerializable("list");
        // With a null parent the root's XML layout parameters are not applied, so sizing comes
        // from whatever container later holds the view.
        view = View.inflate(getActivity(), R.layout.project_item_view, null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The recycler view and its adapter are only set up here, so this must run before the view
        // is returned.
        initView(view);
        return view;
    }

    public void initView(View view) {
        mRecyclerView = view.findViewById(R.id.recyclerView);

        // The default orientation is vertical, giving one entry per row.
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(manager);

        // The adapter keeps this same list reference and reads its size and items directly.
        mAdapter = new ProjectAdapter(mInfoList, mContext);
        mRecyclerView.setAdapter(mAdapter);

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

        // ProjectAdapter only calls this for entries whose video string is non-empty, so url is
        // never empty here.
        mAdapter.setOnItemClickListenner(new ProjectAdapter.OnItemClickListenner() {
            @Override
            public void onListenner(String url) {
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                startActivitys(VideoPlayActivity.class, bundle);
            }
        });
    }

    /**
     * Both refresh and load-more end up here. The indicator stays visible for 1 * 1000 = 1000 ms
     * before it is dismissed.
     */
    private void closeRefresh() {
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.endRefreshLoading();
            }
        }, 1 * 1000);
    }
}
