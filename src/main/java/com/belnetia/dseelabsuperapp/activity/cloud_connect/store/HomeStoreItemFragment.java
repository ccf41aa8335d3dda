/*
 * Shows one store category as a two-column grid of materials, fetched page by page from the open
 * resources endpoint with pageNo, a page size of 20 and, unless the type is ALL, a type filter.
 * Each page's results are appended to mInfoList, which the adapter shares, so every fresh load
 * clears that list and resets nowPage to 1 first. A host passes its ObservableScrollView to
 * onRefresh or onLoadMore, and the response callbacks end that view's refresh and hide the
 * load-more footer. After each non-empty page the fragment posts an event with the grid's total
 * height, since the grid does no nested scrolling of its own.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseFragment;
import com.belnetia.dseelabsuperapp.adapter.StoreMaterialListAdapter;
import com.belnetia.dseelabsuperapp.model.event.Event;
import com.belnetia.dseelabsuperapp.model.event.EventCode;
import com.belnetia.dseelabsuperapp.model.event.StoreVPHeaghtEvent;
import com.belnetia.dseelabsuperapp.model.info.StoreMaterialInfo;
import com.belnetia.dseelabsuperapp.model.result.StoreMaterialResult;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.utils.EventBusUtils;
import com.belnetia.dseelabsuperapp.widget.ObservableScrollView;
import com.google.gson.Gson;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The type is set through the constructor, and a re-created fragment gets it back from the
 * arguments. ALL (-1) sends no type filter; any other value is sent as "type".
 */
@SuppressLint("ValidFragment")
public class HomeStoreItemFragment extends BaseFragment {
    /**
     * Category codes: ALL is left out of the request, and every other value is sent as the type
     * parameter exactly as it stands.
     */
    public static final  int ALL        = -1;
    public static final  int VIDEOS     = 1;
    public static final  int MODEL      = 2;
    public static final  int SPECIAL_OFFECTS      = 3;
    public static final  int TEMPLETE              = 4;
    public static final  int CREATE     = 5;
    /**
     * Also the threshold in reInitData for deciding whether more than one page has been loaded.
     */
    private static final int pageSize   = 20; // 默认为20
    /**
     * Stays 0 until the constructor or the arguments set it, and 0 is not ALL, so a fragment with
     * no arguments sends type 0.
     */
    private              int mCurrentType     = 0;
    private View                                 view;
    private SwipeRecyclerView                    mRecyclerView;
    private StoreMaterialListAdapter             mAdapter;
    /**
     * The 1-based page that the next request asks for. onLoadMore advances it, and a failed
     * load-more steps it back.
     */
    private         int                 nowPage = 1;
    /**
     * The adapter holds this same list, so every page is added here, and the height calculation
     * counts this list's size.
     */
    private List<StoreMaterialInfo> mInfoList
            = new ArrayList<>();
    private boolean     isRequesting = false;
    private RelativeLayout mLoadMoreLayout;
    /**
     * Set by onRefresh or onLoadMore and null before either runs, which is why the callbacks check
     * it before ending the refresh.
     */
    private ObservableScrollView mScrollView;

    /**
     * Used when the system re-creates the fragment; the type then comes from the arguments, or
     * stays 0 if there are none.
     */
    public HomeStoreItemFragment() {
    }

    @SuppressLint("ValidFragment")
    public HomeStoreItemFragment(int type) {
        this.mCurrentType = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the system re-creates gets its type back from the arguments.
        if (getArguments() != null) mCurrentType = getArguments().getInt("type", mCurrentType);
        // Inflated once with no parent. onCreateView hands back this same view each time and
        // reruns initView and initData, which loads the list again from page 1.
        view = View.inflate(getActivity(),R.layout.store_list_view,null);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        initView(view);
        initData();
        return view;
    }

    /**
     * ui实例化
     * @param view
     */
    public void initView(View view) {
        mRecyclerView = (SwipeRecyclerView) view.findViewById(R.id.recyclerView);
        mLoadMoreLayout = (RelativeLayout) view.findViewById(R.id.loadMoreLayout);
    }

    /**
     * 刷新数据
     */
    public void onRefresh(ObservableScrollView scrollView) {
        // Reset before the request so the returned items replace the old list instead of being
        // appended after it.
        nowPage = 1;
        mInfoList.clear();
        mScrollView = scrollView;
        getMaterialListRequest();
    }

    /**
     * 分页加载
     */
    public void onLoadMore(ObservableScrollView scrollView) {
        // Advanced first because getMaterialListRequest reads nowPage when it builds its
        // parameters.
        nowPage++;
        getMaterialListRequest();
        mScrollView = scrollView;
        mLoadMoreLayout.setVisibility(View.VISIBLE);
        // The footer is hidden after two seconds even if no response has arrived yet; both
        // callbacks also hide it.
        mLoadMoreLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLoadMoreLayout.setVisibility(View.GONE);
            }
        },2000);
    }



    /**
     * 初始数据设置
     */
    public void initData() {
        //列表初始化
        GridLayoutManager manager = new GridLayoutManager(mContext, 2);
        // Two columns, matching the half-width item size that initRecycleViewHeight assumes.
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setNestedScrollingEnabled(false);//初始化列表
        mAdapter = new StoreMaterialListAdapter(mContext, mInfoList);
        mAdapter.showMoneyLayout(true);
        mRecyclerView.setAdapter(mAdapter);

        //第一次请求；视图重建时列表从第 1 页重新加载，结果是追加的，先清空
        nowPage = 1;
        mInfoList.clear();
        getMaterialListRequest();
        // Each tap opens the detail screen and passes the item's id under the key "id".
        mAdapter.setOnItemClickListener(new StoreMaterialListAdapter.OnItemClickListener() {
            @Override
            public <T> void onItemClick(int type, T data, int position) {
                StoreMaterialInfo info = (StoreMaterialInfo) data;
                Bundle            bundle = new Bundle();
                bundle.putSerializable("id",info.getId());
                startActivitys(StoreListDetailsActivity.class,bundle);
            }
        });
    }


    /**
     * Parameters are read from nowPage and mCurrentType at call time, so callers set those first.
     * orderBy, keyWords and tagIds are sent empty, and platform is sent as a one-element array.
     */
    private void getMaterialListRequest() {
        isRequesting = true;
        mUrl = "juri/rest/v1/open/resources";
        mParams = new HashMap<>();
        mParams.put("pageNo", nowPage);
        mParams.put("pageSize", pageSize);

        if (mCurrentType != ALL) {
            mParams.put("type", mCurrentType);
        }

        mParams.put("orderBy", "");
        mParams.put("keyWords", "");
        mParams.put("tagIds", "");
        String[] platform = new String[1];
        platform[0] = "android";
        mParams.put("platform", platform);

        HttpManager2.getInstance()
                    .doGetRequest(mUrl, mParams, new HttpManager2.OnHttpRequestListner() {
                        @Override
                        public void failed(int code, String msg) {
                            isRequesting = false;
                            // A failed load-more asks for the same page next time.
                            if (nowPage > 1) {
                                nowPage--;
                            }
                            if (mLoadMoreLayout != null) {
                                mLoadMoreLayout.setVisibility(View.GONE);
                            }
                            if (mScrollView != null) {
                                mScrollView.endRefresh();
                            }
                        }

                        @Override
                        public void successful(ResponseInfo response) {
                            isRequesting = false;
                            String data = response.data;
                            // An empty body adds no items, but the footer and the refresh are
                            // still closed below.
                            if (!TextUtils.isEmpty(data)) {
                                StoreMaterialResult result = new Gson().fromJson(data, StoreMaterialResult.class);
                                // Appends the page, hands the adapter the same list back, then
                                // recomputes the height for the new item count.
                                mInfoList.addAll(result.getResources());
                                mAdapter.setDataInfo(mInfoList);
                                initRecycleViewHeight();
                            }
                            if (mLoadMoreLayout != null) {
                                mLoadMoreLayout.setVisibility(View.GONE);
                            }
                            if (mScrollView != null) {
                                mScrollView.endRefresh();
                            }
                        }
                    });
    }

    private void initRecycleViewHeight() {
        if (mRecyclerView != null) {
            // Posted so the calculation runs after the adapter update. Each row is half the screen
            // width less dp_14, and the row count rounds up, so 5 items give 5/2+1 = 3 rows. On a
            // 1080 px display with dp_14 at 28 px, itemHeight is 540-28 = 512 and the total is
            // 3*512 plus dp_120, truncated to int by the compound assignment.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    WindowManager wm       = (WindowManager) mContext.getApplicationContext()
                            .getSystemService(Context.WINDOW_SERVICE);
                    int width  = wm.getDefaultDisplay().getWidth();
                    int itemHeight = (int) (width / 2 - mContext.getResources().getDimension(R.dimen.dp_14));
                    int totalHeight;
                    if (mInfoList.size() % 2 == 0 ) {
                        totalHeight = itemHeight * (mInfoList.size() / 2);
                    } else {
                        totalHeight = itemHeight * (mInfoList.size() / 2 + 1);
                    }
                    totalHeight += mContext.getResources().getDimension(R.dimen.dp_120);
                    // Carries the type so the event's listener can tell which category's height
                    // changed.
                    StoreVPHeaghtEvent heightEvent = new StoreVPHeaghtEvent(mCurrentType,totalHeight);
                    EventBusUtils.sendEvent(new Event(EventCode.STORE_RECYCLE_HEIGHT,heightEvent));
                }
            });
        }
    }

    /**
     * Reloads page 1 only when more than pageSize items (more than one page) are held; otherwise
     * the current list is kept.
     */
    public void reInitData() {
        if (mInfoList.size() > pageSize) {
            nowPage = 1;
            mInfoList.clear();
            getMaterialListRequest();
        }
    }
}
