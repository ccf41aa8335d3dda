/*
 * Shows one tab of the user's own resources, filtered by a type code, as a two-column grid. Pages
 * of 20 come from GET ".../user/resources" and are appended to mInfoList, which the adapter
 * displays. Resume and pull-to-refresh restart at page 1; load-more moves nowPage forward and
 * steps it back when the request fails. In the videos tab items can be selected, and every
 * selection change (a tap, select-all or cancel) posts the full list of selected ids as a
 * MINE_MATERIAL_URL event. Other taps open the details screen for that id.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.mine;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseFragment;
import com.belnetia.dseelabsuperapp.adapter.StoreMaterialListAdapter;
import com.belnetia.dseelabsuperapp.model.event.Event;
import com.belnetia.dseelabsuperapp.model.event.EventCode;
import com.belnetia.dseelabsuperapp.model.info.StoreMaterialInfo;
import com.belnetia.dseelabsuperapp.model.result.StoreMaterialResult;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.utils.EventBusUtils;
import com.belnetia.dseelabsuperapp.widget.CustomRecycleView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("ValidFragment")
public class MineMaterialsFragment extends BaseFragment{
    private View view;
    /**
     * Type codes are sent as the "type" request parameter; with no type given it stays 0.
     */
    public static final int VIDEOS = 1;
    public static final int MODEL = 2;
    public static final int SPECIAL_OFFECTS = 3;
    public static final int TEMPLETE = 4;
    private int mCurrentType = 0;

    private CustomRecycleView mRecyclerView;
    private StoreMaterialListAdapter mAdapter;

    private final static int pageSize = 20;
    /**
     * 1-based page number; load-more increments it and a failed load-more steps it back.
     */
    private int nowPage = 1;
    private List<StoreMaterialInfo> mInfoList = new ArrayList<>();


    /**
     * For the system, re-creating the tab after a restore: the type then comes back from the
     * arguments in onCreate.
     */
    public MineMaterialsFragment() {
    }

    @SuppressLint("ValidFragment")
    public MineMaterialsFragment(int type) {
        // The type is kept both in the field and in the arguments, so onCreate can recover it
        // after the system re-creates the fragment.
        mCurrentType = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A tab the system re-creates gets its type back from the arguments.
        if (getArguments() != null) mCurrentType = getArguments().getInt("type", mCurrentType);
        // Inflated once with no parent. onCreateView then runs initView and initData on this same
        // view each time, which builds a new adapter over the same list.
        view = View.inflate(getActivity(), R.layout.mine_materials_view, null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initView(view);
        initData();
        return view;
    }

    public void initView(View view) {
        mRecyclerView = view.findViewById(R.id.recyclerView);
    }

    public void initData () {
        GridLayoutManager manager = new GridLayoutManager(mContext, 2);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setNestedScrollingEnabled(false);
        // Enables the load-more callback used by onLoadMore.
        mRecyclerView.setOnLoadMore(true);
        mAdapter = new StoreMaterialListAdapter(mContext, mInfoList);
        if (mCurrentType == VIDEOS) {//影片则显示选择，其他类型不显示
            mAdapter.setSelectedEnable(true);
        }
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnRecycleListener(new CustomRecycleView.OnRecycleListener() {
            @Override
            public void onRefresh() {
                nowPage = 1;
                // The list is emptied before the request, so the response for page 1 replaces the
                // old items instead of adding to them.
                mInfoList.clear();
                cancelSelectItems();
                getMaterialListRequest();
            }

            @Override
            public void onLoadMore() {
                nowPage ++;
                getMaterialListRequest();
            }
        });

        mAdapter.setOnItemClickListener(new StoreMaterialListAdapter.OnItemClickListener() {
            @Override
            public <T> void onItemClick(int type, T object, int position) {
                if (type == StoreMaterialListAdapter.SELECTOR_TYPE) {
                    // The full set of selected ids is sent on every tap, so listeners never need
                    // to track changes themselves.
                    List<Integer> selectedId = mAdapter.getAllSelectedId();
                    EventBusUtils.sendEvent(new Event(EventCode.MINE_MATERIAL_URL, selectedId));
                } else {
                    StoreMaterialInfo info = (StoreMaterialInfo) object;
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", info.getId());
                    // Passed under "id", the key the details activity reads.
                    startActivitys(MineMaterialDetailsActivity.class, bundle);
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list reloads from page 1 on every resume. This shows changes made on the details
        // screen, such as a deletion. The adapter selects by position in this same list, so the
        // selection goes with the old items.
        nowPage = 1;
        mInfoList.clear();
        cancelSelectItems();
        getMaterialListRequest();
    }

    private void getMaterialListRequest() {
        mUrl = "juri/rest/v1/user/resources";
        mParams = new HashMap<>();
        // For example, page 3 with size 20 sends pageNo=3 and pageSize=20; keyWords is always sent
        // as an empty string.
        mParams.put("pageNo", nowPage);
        mParams.put("pageSize", pageSize);
        mParams.put("type", mCurrentType);
        mParams.put("keyWords", "");
        HttpManager2.getInstance().doGetRequest(mUrl, mParams, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void failed(int code, String message) {
                mRecyclerView.endRefreshLoading();
                // A failed load-more asks for the same page again next time.
                if (nowPage > 1) {
                    nowPage--;
                }
            }

            @Override
            public void successful(ResponseInfo info) {
                // Loading indicators are ended on both the success and the failure path.
                mRecyclerView.endRefreshLoading();
                String data = info.data;
                if (!TextUtils.isEmpty(data)) {
                    Gson gson = new Gson();
                    StoreMaterialResult materialListResult = gson.fromJson(data, StoreMaterialResult.class);

                    // New items are appended, so page 2 follows page 1. The parsed result must
                    // carry a non-null resource list.
                    mInfoList.addAll(materialListResult.getResources());
                    mAdapter.setDataInfo(mInfoList);
                }
            }
        });
    }

    /**
     * 重新获取数据
     */
    public void reInitData() {
        // Reloads only when more than one page is held, e.g. 40 items are more than 20, so it goes
        // back to page 1; with 20 or fewer the list is kept. The selection is cleared either way.
        if (mInfoList.size() > pageSize) {
            nowPage = 1;
            mInfoList.clear();
            getMaterialListRequest();
        }
        cancelSelectItems();//取消所有选择
    }

    public void selectAllItems() {
        // The adapter is null until onCreateView has run initData, so these calls do nothing
        // before then.
        if (mAdapter != null) {
            mAdapter.selectedAll();
            List<Integer> selectedId = mAdapter.getAllSelectedId();
            EventBusUtils.sendEvent(new Event(EventCode.MINE_MATERIAL_URL, selectedId));
        }
    }

    public void cancelSelectItems() {
        if (mAdapter != null) {
            mAdapter.cancelSelect();
            // After cancelSelect this posts the now-empty id list, so listeners see the cleared
            // selection.
            List<Integer> selectedId = mAdapter.getAllSelectedId();
            EventBusUtils.sendEvent(new Event(EventCode.MINE_MATERIAL_URL, selectedId));
        }
    }
}
