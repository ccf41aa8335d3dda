/*
 * Shows a two-column grid of store materials fetched from the resources endpoint, filtered by the
 * current type, search keywords, sort order and an optional tag id. A fetch runs on each resume,
 * on pull-to-refresh, on load-more and on a search event from the bus. All of them share nowPage,
 * which both the request parameters and the reply handler read, and mInfoList, which is handed to
 * the adapter after each reply. The view is inflated once in onCreate and bound in onCreateView,
 * and the bus subscription spans onCreate to onDestroy. Tapping an item opens its detail screen
 * with its id.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.unity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseFragment;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.help.UnityPresentHelper;
import com.belnetia.dseelabsuperapp.adapter.StoreMaterialListAdapter;
import com.belnetia.dseelabsuperapp.model.event.Event;
import com.belnetia.dseelabsuperapp.model.event.EventCode;
import com.belnetia.dseelabsuperapp.model.info.StoreMaterialInfo;
import com.belnetia.dseelabsuperapp.model.result.StoreMaterialResult;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.widget.CustomRecycleView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("ValidFragment")
public class MaterialsFragment extends BaseFragment {
    private View view;
    private FrameLayout mLayoutBg;
    private LinearLayout mNothingLayout;
    private CustomRecycleView mRecyclerView;
    private StoreMaterialListAdapter mAdapter;

    /**
     * Stays 0 unless a tag is given; -1 means no tag filter, and any other value is sent as
     * tagIds.
     */
    private int mTagId = 0;
    private int nowPage = 1;
    private static final int pageSize = 1000;
    private List<StoreMaterialInfo> mInfoList = new ArrayList<>();

    public MaterialsFragment() {
    }

    /**
     * Also saves the tag id under key tagId in the arguments, which onCreate reads back.
     */
    @SuppressLint("ValidFragment")
    public MaterialsFragment(int tagId) {
        mTagId = tagId;
        Bundle args = new Bundle();
        args.putInt("tagId", tagId);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the system re-creates gets its tag id back from the arguments.
        if (getArguments() != null) mTagId = getArguments().getInt("tagId", mTagId);
        // The view is inflated here, not in onCreateView, so the same view object is returned each
        // time onCreateView runs and initView and initData rebind it.
        view = View.inflate(getActivity(), R.layout.mine_materials_view, null);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initView(view);
        initData();
        return view;
    }

    public void initView(View view) {
        mRecyclerView = (CustomRecycleView) view.findViewById(R.id.recyclerView);
        mNothingLayout = (LinearLayout) view.findViewById(R.id.nothingLayout);
        mLayoutBg = (FrameLayout) view.findViewById(R.id.layoutBg);
    }

    public void initData() {
        // Style 0 gets the black background and any other style gets white.
        if (UnityPresentHelper.getInstance().getCurrentStyle() == 0) {
            mLayoutBg.setBackgroundColor(getResources().getColor(R.color.black_1));
        } else {
            mLayoutBg.setBackgroundColor(Color.WHITE);
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setNestedScrollingEnabled(false);

        // The adapter gets the current list object; because the success handler may replace
        // mInfoList, the list is passed again through setDataInfo after each reply.
        mAdapter = new StoreMaterialListAdapter(mContext, mInfoList);
        mAdapter.setSelectedEnable(false);
        mAdapter.showMoneyLayout(true);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnRecycleListener(new CustomRecycleView.OnRecycleListener() {
            @Override
            public void onRefresh() {
                // Resets to page 1, and the reply then fills the emptied list.
                nowPage = 1;
                mInfoList.clear();
                getMaterialListRequest();
            }

            @Override
            public void onLoadMore() {
                // Load-more asks for the next page, and the reply is added to mInfoList.
                nowPage += 1;
                getMaterialListRequest();
            }
        });

        mAdapter.setOnItemClickListener(new StoreMaterialListAdapter.OnItemClickListener() {
            @Override
            public <T> void onItemClick(int type, T info, int position) {
                // The listener is generic, so the item is cast to StoreMaterialInfo, and the
                // detail activity gets its id under key id.
                StoreMaterialInfo materialInfo = (StoreMaterialInfo) info;
                //预览
                Bundle bundle = new Bundle();
                bundle.putInt("id", materialInfo.getId());
                startActivitys(SelectorMaterialDetailsActivity.class, bundle);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list is fetched again on every resume, from page 1.
        nowPage = 1;
        getMaterialListRequest();
    }

    private void getMaterialListRequest() {
        // Builds the query from nowPage, the current type, and the search text and order held
        // statically on SelectorMaterialActivity.
        mUrl = "juri/rest/v1/open/resources";
        mParams = new HashMap<>();
        mParams.put("pageNo", nowPage);
        mParams.put("pageSize", pageSize);
        mParams.put("type", UnityPresentHelper.getInstance().getCurrentType());
        //关键字
        mParams.put("keyWords", SelectorMaterialActivity.mSearchName);
        //标签id
        if (mTagId != -1) {
            mParams.put("tagIds", mTagId);
        }
        //排序
        mParams.put("orderBy", "price");
        //顺序false 逆序true
        mParams.put("desc", SelectorMaterialActivity.mSearchOrder);
        //只取android平台
        String[] platform = {"android"};
        mParams.put("platform", platform);
        HttpManager2.getInstance().doGetRequest(mUrl, mParams, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void failed(int code, String msg) {
                // Ends the refresh or load-more spinner on failure as well as on success.
                mRecyclerView.endRefreshLoading();
                // A failed load-more asks for the same page next time.
                if (nowPage > 1) {
                    // For example, a failed load of page 3 sets nowPage back to 2, so the next
                    // load-more asks for page 3 again.
                    nowPage -= 1;
                }
            }

            @Override
            public void successful(ResponseInfo res) {
                mRecyclerView.endRefreshLoading();

                String content = res.data;
                // An empty data string leaves the list unchanged, and only the empty-state view is
                // updated.
                if (!TextUtils.isEmpty(content)) {
                    Gson gson = new Gson();
                    StoreMaterialResult result = gson.fromJson(content, StoreMaterialResult.class);
                    // Page 1 swaps the list reference, so a later clear() on refresh acts on this
                    // new list; a later page adds to it.
                    if (nowPage == 1) {
                        mInfoList = result.getResources();
                    } else if (result.getResources() != null) {
                        mInfoList.addAll(result.getResources());
                    }
                    mAdapter.setDataInfo(mInfoList);
                }

                // The empty-state layout shows whenever the list has no items, whether or not data
                // arrived.
                if (mInfoList.size() == 0) {
                    mNothingLayout.setVisibility(View.VISIBLE);
                } else {
                    mNothingLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListenEvent(Event event) {
        // Only event code 48 (a new search or filter) triggers a reload from page 1; every other
        // code is ignored.
        if (event.code == EventCode.SEARCH_MODE_TYPE) {
            // Unlike refresh, the list is not cleared first; the page-1 reply replaces it.
            nowPage = 1;
            getMaterialListRequest();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so no events arrive after the fragment is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
