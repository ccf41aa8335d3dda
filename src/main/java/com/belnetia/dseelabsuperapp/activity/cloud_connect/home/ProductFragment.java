/*
 * Lists products in a recycler view whose header holds a video player. The layout is inflated once
 * in onCreate and returned by onCreateView, and initView then sets up the list and header before
 * initData. A background thread fetches JSON through ProductFuncHelp, and parsing and adapter
 * setup run back on the UI thread. Clicking an item serializes its ProductInfo with Gson and opens
 * ProductDetailsActivity with it under "obj". The header video starts in each onResume through the
 * VideoPlayManager singleton and is stopped and released in each onPause.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.home;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseFragment;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.home.adapter.ProductAdapter;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.home.help.ProductFuncHelp;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.home.info.ProductInfo;
import com.belnetia.dseelabsuperapp.manager.VideoPlayManager;
import com.belnetia.dseelabsuperapp.widget.CustomRecycleView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.List;

public class ProductFragment extends BaseFragment {
    private View view;

    private CustomRecycleView mRecyclerView;
    private View mHeadView;
    private SimpleExoPlayerView mExoView;
    private ProgressBar mProgressBar;
    private Uri mPlayerUri;
    private ProductAdapter mAdapter;
    private LinkedHashMap<String, List<ProductInfo>> mProductMapInfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent, so onCreateView can return this same view instance.
        view = View.inflate(getActivity(), R.layout.product_view, null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initView(view);
        return view;
    }

    public void initView(View view) {
        mRecyclerView = view.findViewById(R.id.recyclerView);
        //创建布局setLayoutManager
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(manager);

        //加入头视图
        mHeadView = LayoutInflater.from(mContext).inflate(R.layout.product_head_view, null);
        mProgressBar = mHeadView.findViewById(R.id.progressBar);
        mExoView = mHeadView.findViewById(R.id.exoView);
        initData();
    }

    private void initData() {

        // readUrlData runs on a new thread, and only its string result crosses back. All view work
        // stays inside runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                final String json = ProductFuncHelp.getInstance().readUrlData();

                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProductMapInfo = ProductFuncHelp.getInstance().getProductInfo(json);
                        // If parsing gives null, the list gets no adapter and no header.
                        if (mProductMapInfo == null) {
                            return;
                        }
                        mAdapter = new ProductAdapter(mContext, mProductMapInfo);
                        mRecyclerView.setAdapter(mAdapter);
                        // The header is attached after the adapter is set on the list.
                        mAdapter.setHeadView(mHeadView);
                        mAdapter.setOnItemClickListenner(new ProductAdapter.OnItemClickListenner() {
                            @Override
                            public void onItemClick(View v, ProductInfo info) {
                                Bundle bundle = new Bundle();
                                // The JSON goes under the "obj" key that ProductDetailsActivity
                                // reads in its initData.
                                String json = new Gson().toJson(info);
                                bundle.putString("obj", json);
                                startActivitys(ProductDetailsActivity.class, bundle);
                            }
                        });
                    }
                });
            }
        }).start();

    }


    private void closeRefresh() {
        // Refresh and load-more reload nothing: each only ends the loading indicator one second
        // later.
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.endRefreshLoading();
            }
        }, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        mPlayerUri = Uri.parse("https://cdn.media-host.example/download/device/show/single.mp4");
        // initPlayer has to come first so that the controller setting and playback apply to the
        // header's player view.
        VideoPlayManager.getInstance().initPlayer(mContext, mExoView, mProgressBar);
        VideoPlayManager.getInstance().setUseController(false);
        VideoPlayManager.getInstance().playVideo(mPlayerUri);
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
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stop comes before release, matching the start made in onResume.
        VideoPlayManager.getInstance().stop();
        VideoPlayManager.getInstance().release();
    }
}
