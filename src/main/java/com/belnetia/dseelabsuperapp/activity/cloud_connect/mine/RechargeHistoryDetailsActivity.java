/*
 * Shows a user's recharge records and consumption records as two paged lists, each a
 * CustomRecycleView placed as a page of a ViewPager under two tab labels that also switch pages.
 * initData builds both pages, wires refresh and load-more to a page counter per list, and fires
 * both first requests. Each response appends its page to the list its adapter was built with, then
 * refreshTabView repaints the tab chosen by mCurrentType, which the page listener keeps equal to
 * the shown page. The two lists share only the empty view and the inherited mUrl and mParams
 * fields, which each request rebuilds before sending.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.mine;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.adapter.RechargeConsumeAdapter;
import com.belnetia.dseelabsuperapp.adapter.ViewPagerAdapter;
import com.belnetia.dseelabsuperapp.model.info.ConsumeInfo;
import com.belnetia.dseelabsuperapp.model.info.RechargeInfo;
import com.belnetia.dseelabsuperapp.model.result.ConsumeInfoResult;
import com.belnetia.dseelabsuperapp.model.result.RechargeInfoResult;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.widget.BaseTitle;
import com.belnetia.dseelabsuperapp.widget.CustomRecycleView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RechargeHistoryDetailsActivity extends BaseActivity {

    /**
     * Type codes equal the ViewPager positions the two lists are added at in initData, so a page
     * position can be stored directly as mCurrentType.
     */
    private static final int RECHAGE_TYPE = 0;
    private static final int CONSUME_TYPE = 1;
    private BaseTitle mBaseTitle;
    private TextView mRechargeTv;
    private View mRechargeLine;
    private TextView mConsumerTv;
    private View mConsumerLine;
    private ViewPager mVpViews;
    /**
     * Backing lists handed to the adapters at creation; responses append to them and refreshes
     * clear them, so they hold every page loaded since the last refresh.
     */
    private List<RechargeInfo> mRecahgeInfoList = new ArrayList<>();
    private List<ConsumeInfo> mConsumeInfoList = new ArrayList<>();
    private CustomRecycleView mRechargeView, mConsumerView;
    private RechargeConsumeAdapter mRechageAdapter, mConsumeAdapter;
    private ArrayList<CustomRecycleView> mAllRecycleView = new ArrayList<>();
    /**
     * Page counters of the recharge (nowPage) and consumption (mConsumePage) lists. Each starts at
     * 1, and a refresh of its list sets it back to 1.
     */
    private int nowPage = 1;
    private int mConsumePage = 1;
    /**
     * Rows asked for per page, sent with both requests.
     */
    private int pageSize = 20;
    /**
     * Page position last selected; it starts at 0, which is RECHAGE_TYPE, until the user changes
     * page.
     */
    private int mCurrentType;
    private LinearLayout nothingLayout;

    @Override
    public void initView() {
        setContentView(R.layout.recharge_history_details_view);

        mBaseTitle = findViewById(R.id.baseTitle);

        mRechargeTv = findViewById(R.id.rechargeTv);
        mRechargeLine = findViewById(R.id.rechargeLine);

        mConsumerTv = findViewById(R.id.consumerTv);
        mConsumerLine = findViewById(R.id.consumerLine);
        mVpViews = findViewById(R.id.vpViews);

        nothingLayout = findViewById(R.id.nothingLayout);

    }

    @Override
    public void initData() {
        // Both list pages are created in code, each with its own adapter and its own
        // LinearLayoutManager, as one layout manager cannot serve two RecyclerViews.
        mRechargeView = new CustomRecycleView(mContext);
        mRechageAdapter = new RechargeConsumeAdapter(mContext, mRecahgeInfoList);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        mRechargeView.setLayoutManager(manager);
        mRechargeView.setAdapter(mRechageAdapter);
        mRechargeView.setOnLoadMore(true);

        mConsumerView = new CustomRecycleView(mContext);
        mConsumeAdapter = new RechargeConsumeAdapter(mContext, mConsumeInfoList);
        LinearLayoutManager consumeManager = new LinearLayoutManager(mContext);
        mConsumerView.setLayoutManager(consumeManager);
        mConsumerView.setAdapter(mConsumeAdapter);
        mConsumerView.setOnLoadMore(true);


        // Insertion order fixes page order: recharge at 0 and consumption at 1, matching
        // RECHAGE_TYPE and CONSUME_TYPE.
        mAllRecycleView.add(mRechargeView);
        mAllRecycleView.add(mConsumerView);

        ViewPagerAdapter adapter = new ViewPagerAdapter(mAllRecycleView);
        mVpViews.setAdapter(adapter);

        mRechargeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVpViews.setCurrentItem(0);
            }
        });

        mConsumerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVpViews.setCurrentItem(1);
            }
        });

        mRechargeView.setOnRecycleListener(new CustomRecycleView.OnRecycleListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1 and empties the list first, so the response replaces
                // the rows instead of being appended after the old ones.
                nowPage = 1;
                mRecahgeInfoList.clear();
                getRechargeDetailsRequest();
            }

            @Override
            public void onLoadMore() {
                // The counter moves ahead before the request so it asks for the next page; if the
                // request fails, failed() steps it back, e.g. a failed load of page 3 leaves
                // nowPage at 2.
                nowPage++;
                getRechargeDetailsRequest();
            }
        });

        mConsumerView.setOnRecycleListener(new CustomRecycleView.OnRecycleListener() {
            @Override
            public void onRefresh() {
                mConsumePage = 1;
                mConsumeInfoList.clear();
                getConsumerDetailsRequest();
            }

            @Override
            public void onLoadMore() {
                mConsumePage++;
                getConsumerDetailsRequest();
            }
        });

        mVpViews.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Works only because page position equals the type code.
                mCurrentType = position;
                refreshTabView();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Both lists load once at start; whichever response arrives last, refreshTabView still
        // shows the tab the user is on, as it reads mCurrentType rather than the list that
        // responded.
        getConsumerDetailsRequest();
        getRechargeDetailsRequest();
    }

    /**
     * Highlights the selected tab, hands its adapter the list again so it redraws, and shows the
     * empty view when that tab's list is empty. Any type other than RECHAGE_TYPE is treated as
     * consumption.
     */
    private void refreshTabView() {
        if (mCurrentType == RECHAGE_TYPE) {
            mRechargeTv.setTextColor(getResources().getColor(R.color.word_blue));
            mRechargeLine.setVisibility(View.VISIBLE);
            mConsumerTv.setTextColor(getResources().getColor(R.color.word_gray_black));
            mConsumerLine.setVisibility(View.INVISIBLE);
            // The list passed here is the same one the adapter was built with, so rows appended by
            // a response appear once this runs.
            mRechageAdapter.setDataInfo(mRecahgeInfoList);
            nothingLayout.setVisibility(mRecahgeInfoList.size() == 0 ? View.VISIBLE : View.GONE);

        } else {
            mConsumerTv.setTextColor(getResources().getColor(R.color.word_blue));
            mConsumerLine.setVisibility(View.VISIBLE);
            mRechargeTv.setTextColor(getResources().getColor(R.color.word_gray_black));
            mRechargeLine.setVisibility(View.INVISIBLE);
            mConsumeAdapter.setDataInfo(mConsumeInfoList);
            nothingLayout.setVisibility(mConsumeInfoList.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    private void getConsumerDetailsRequest() {
        // mUrl and mParams are overwritten on each call, so each request takes the values set just
        // before it is sent.
        mUrl = "juri/rest/v1/cloudCurrency/consume/records";
        mParams = new HashMap<>();
        mParams.put("nowPage", mConsumePage);
        mParams.put("pageSize", pageSize);
        HttpManager2.getInstance().doGetRequest(mUrl, mParams, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo info) {
                mConsumerView.endRefreshLoading();
                // info.data is parsed as JSON into ConsumeInfoResult with a new Gson instance.
                ConsumeInfoResult result = new Gson().fromJson(info.data, ConsumeInfoResult.class);
                // A null result or null list leaves the records unchanged.
                if (result != null && result.getConsumes() != null) {
                    mConsumeInfoList.addAll(result.getConsumes());
                }
                // Both pages share one empty view; refreshTabView sets it for the tab shown.
                refreshTabView();
            }

            @Override
            public void failed(int errorCode, String failedMsg) {
                // On failure the indicator stops and the list is left as it was; a failed
                // load-more asks for the same page again next time.
                mConsumerView.endRefreshLoading();
                // The counter never drops below 1, so a failed refresh or first load retries page
                // 1.
                if (mConsumePage > 1) {
                    mConsumePage--;
                }

            }
        });
    }

    private void getRechargeDetailsRequest() {
        mUrl = "juri/rest/v1/cloudCurrency/recharge/records";
        mParams = new HashMap<>();
        mParams.put("nowPage", nowPage);
        mParams.put("pageSize", pageSize);
        // Only the recharge request sends this fixed source value.
        mParams.put("source", 2);
        HttpManager2.getInstance().doGetRequest(mUrl, mParams, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo info) {
                mRechargeView.endRefreshLoading();
                RechargeInfoResult result = new Gson().fromJson(info.data, RechargeInfoResult.class);
                // A null result or null list leaves the records unchanged.
                if (result != null && result.getRecords() != null) {
                    mRecahgeInfoList.addAll(result.getRecords());
                }
                // Both pages share one empty view; refreshTabView sets it for the tab shown.
                refreshTabView();
            }

            @Override
            public void failed(int errorCode, String failedMsg) {
                // Handled as for consumption: the indicator stops, the rows stay, and a failed
                // load-more returns nowPage to the page before it.
                mRechargeView.endRefreshLoading();
                if (nowPage > 1) {
                    nowPage--;
                }
            }
        });
    }
}
