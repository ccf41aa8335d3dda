/*
 * Shows a two-column grid of either the user's materials or their material packages, chosen by a
 * type passed in at creation, and loads it from the server page by page. Each successful page is
 * appended to the accumulated list that was handed to the adapter, which is then re-set on the
 * adapter. Pull-to-refresh clears that list and starts again at page 1, and load-more asks for the
 * next page. Taps are routed by the adapter's view type, either to a video player or to the
 * registered OnSelectorListener with the current selection.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.material;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseFragment;
import com.belnetia.dseelabsuperapp.adapter.MaterialListAdapter;
import com.belnetia.dseelabsuperapp.model.info.Material;
import com.belnetia.dseelabsuperapp.model.info.MaterialPackages;
import com.belnetia.dseelabsuperapp.model.info.MaterialPmList;
import com.belnetia.dseelabsuperapp.model.result.MaterialData;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.widget.CustomRecycleView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MineMaterialsChildFragment extends BaseFragment {
    /**
     * These values are also passed to MaterialListAdapter.setType.
     */
    public static final int MATERIAL = 1;
    public static final int MATERIAL_PACKAGE = 2;

    /**
     * Decides the endpoint, the list and the adapter type used for the fragment's whole life; it
     * stays MATERIAL when the no-argument constructor runs and no arguments are set.
     */
    private int mCurrentType = MATERIAL;
    private CustomRecycleView mRecyclerView;
    private View mView;
    private MaterialListAdapter mAdapter;
    /**
     * Each load appends into the list given to the adapter at creation, and refresh clears that
     * same list, so it must not be replaced by a new instance.
     */
    private List<Material> mMaterials = new ArrayList<>();
    private List<MaterialPmList> mMaterialsPackages = new ArrayList<>();

    /**
     * One-based page counter shared by both loaders: refresh resets it to 1, load-more raises it
     * before the request, and a failed request lowers it again.
     */
    private int mPageNo = 1;
    private int mPageSize = 20;
    /**
     * Stays -1 until a package is tapped in package mode, and then holds the last tapped package's
     * id.
     */
    private int mSelectMaterialPmId = -1;
    private OnSelectorListener mListener;

    public MineMaterialsChildFragment() {
    }

    /**
     * The type is kept in the arguments too, so the system's re-creation keeps it.
     */
    public MineMaterialsChildFragment(int type) {
        this.mCurrentType = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        setArguments(args);
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // An argument read here overrides the field, while a missing "type" key keeps whatever the
        // field already holds.
        if (getArguments() != null) mCurrentType = getArguments().getInt("type", mCurrentType);
        mView = mContext.getLayoutInflater().inflate(R.layout.material_list_view, null);
        // initView must run first, because initData uses mRecyclerView.
        initView();
        initData();
        return mView;
    }

    private void initView() {
        mRecyclerView = (CustomRecycleView) mView.findViewById(R.id.recyclerView);
    }

    private void loadMaterialList() {
        mParams = new HashMap<>();
        mParams.put("pageNo", mPageNo);
        mParams.put("pageSize", mPageSize);
        mParams.put("keys", "");
        HttpManager2.getInstance().doGetRequest("manage-platform/rest/v3/materials", mParams, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo responseInfo) {
                // A null or empty result adds nothing, yet the adapter is still re-set and the
                // loading indicator is still ended, so the spinner does not hang.
                MaterialData mData = new Gson().fromJson(responseInfo.data, MaterialData.class);
                if (mData != null && mData.getMaterials() != null) {
                    mMaterials.addAll(mData.getMaterials());
                }
                mAdapter.setDataInfo(mMaterials);
                mRecyclerView.endRefreshLoading();
            }

            @Override public void failed(int resultCode, String message) {
                // The page that was not loaded is asked again by the next load-more.
                mRecyclerView.endRefreshLoading();
                if (mPageNo > 1) mPageNo--;
            }
        });
    }

    private void loadMaterialPackageList() {
        mParams = new HashMap<>();
        mParams.put("pageNo", mPageNo);
        mParams.put("pageSize", mPageSize);
        HttpManager2.getInstance().doGetRequest("manage-platform/rest/v2/materialPackages", mParams, new HttpManager2.OnHttpRequestListner() {
            @Override public void successful(ResponseInfo responseInfo) {
                MaterialPackages mData = new Gson().fromJson(responseInfo.data, MaterialPackages.class);
                // The page is appended in either mode, but the adapter and the loading indicator
                // are only touched when the fragment shows packages.
                if (mData != null && mData.getMaterials() != null) {
                    mMaterialsPackages.addAll(mData.getMaterials());
                }
                if (mCurrentType == MATERIAL_PACKAGE) {
                    mAdapter.setDataInfo(mMaterialsPackages);
                    mRecyclerView.endRefreshLoading();
                }
            }

            @Override public void failed(int resultCode, String message) {
                if (mCurrentType == MATERIAL_PACKAGE) {
                    mRecyclerView.endRefreshLoading();
                    if (mPageNo > 1) mPageNo--;
                }
            }
        });
    }

    public void initData() {
        // The second argument sets the grid to two columns.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 2);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setOnRefresh();
        mRecyclerView.setOnLoadMore(true);
        if (mCurrentType == MATERIAL) {
            mAdapter = new MaterialListAdapter(mContext, mMaterials);
            mAdapter.setType(MATERIAL);
            mAdapter.setMaterialCanSelector(true);
            mRecyclerView.setAdapter(mAdapter);
            loadMaterialList();
        } else {
            mAdapter = new MaterialListAdapter(mContext, mMaterialsPackages);
            mAdapter.setType(MATERIAL_PACKAGE);
            mAdapter.setMaterialCanSelector(true);
            mRecyclerView.setAdapter(mAdapter);
            loadMaterialPackageList();
        }
        mRecyclerView.setOnRecycleListener(new CustomRecycleView.OnRecycleListener() {
            @Override public void onRefresh() {
                // For example, after pages 1 to 3 (60 items at 20 per page), refresh empties the
                // list and reloads just the first 20.
                mPageNo = 1;
                if (mCurrentType == MATERIAL) {
                    mMaterials.clear();
                    loadMaterialList();
                } else {
                    mMaterialsPackages.clear();
                    loadMaterialPackageList();
                }
            }

            @Override public void onLoadMore() {
                // The counter moves before the request, e.g. from 2 to 3, and a failure moves it
                // back to 2 so the next load-more asks for page 3 again.
                mPageNo++;
                if (mCurrentType == MATERIAL) {
                    loadMaterialList();
                } else {
                    loadMaterialPackageList();
                }
            }
        });

        mAdapter.setOnItemClickListener(new MaterialListAdapter.OnItemClickListener() {
            // viewType comes from the adapter. PLAY_MATERIAL, a tap on a material's image, opens the player
            // with its url, and SELECTOR_CHANGED, a change in selection, reports the current selection.
            @Override public <T> void onItemClick(int viewType, T item, int position) {
                Bundle bundle = new Bundle();
                if (viewType == MaterialListAdapter.PLAY_MATERIAL) {
                    bundle.putString("url", ((Material) item).getUrl());
                    startActivitys(VideoPlayActivity.class, bundle);
                } else if (viewType == MaterialListAdapter.SELECTOR_CHANGED) {
                    // The count comes from the adapter's own selection state, not from the item
                    // that was tapped.
                    int count = mAdapter.getSelectCounts();
                    if (mCurrentType == MATERIAL) {
                        // In material mode the listener gets the list of selected materials. In
                        // package mode it gets the tapped package id.
                        List<Material> lists = mAdapter.getSelectedMaterialList();
                        if (mListener != null) mListener.onListener(count, lists);
                    } else {
                        MaterialPmList selectItem = (MaterialPmList) item;
                        mSelectMaterialPmId = selectItem.getId();
                        if (mListener != null) mListener.onListener(count, mSelectMaterialPmId);
                    }
                }
            }
        });
    }

    /**
     * selectObj is either a List<Material> of selected materials or a single boxed package id.
     */
    public interface OnSelectorListener {
        void onListener(int count, Object selectObj);
    }

    /**
     * The listener may stay null, so the selection callbacks check it before calling.
     */
    public void setOnSelectorListener(OnSelectorListener listener) {
        this.mListener = listener;
    }
}
