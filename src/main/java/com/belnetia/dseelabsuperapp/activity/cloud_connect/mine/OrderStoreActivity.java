/*
 * Shows the user's shopping orders in two swipeable tabs, unpaid and paid, each with its own
 * CustomRecycleView, adapter, backing list and page counter. onResume reloads both lists from page
 * one. getOrderListRequest fetches one page for a tab type, appends it to that tab's list and
 * calls refreshTabView. refreshTabView highlights the tab named by mCurrentType, gives its adapter
 * the list and an item listener, and toggles the empty-state layout. Item actions pass through
 * clickItem to order details, payment or cancellation, and a successful pay or cancel removes the
 * order from the unpaid adapter.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.mine;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.store.TransactionResultActivity;
import com.belnetia.dseelabsuperapp.adapter.OrderStoreAdapter;
import com.belnetia.dseelabsuperapp.adapter.ViewPagerAdapter;
import com.belnetia.dseelabsuperapp.dialog.RechargeDialogFragment;
import com.belnetia.dseelabsuperapp.dialog.TipsDialogFragment;
import com.belnetia.dseelabsuperapp.model.info.StoreOrderInfo;
import com.belnetia.dseelabsuperapp.model.result.StoreOrderResult;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.RequestType;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.utils.ToastUtil;
import com.belnetia.dseelabsuperapp.widget.BaseTitle;
import com.belnetia.dseelabsuperapp.widget.CustomRecycleView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderStoreActivity extends BaseActivity{

    /**
     * Sent as the statuses query parameter: the unpaid tab asks for statuses 1 and 2, the paid tab
     * for 3 and 4.
     */
    public static final String WAIT_PAY_PARAMS = "1,2";
    public static final String PAYED_PARAMS = "3,4";

    /**
     * Tab type codes. onPageSelected maps pager position 0 to WAIT_PAY and any other position to
     * PAYED.
     */
    public static final int WAIT_PAY = 1;
    public static final int PAYED = 2;

    private BaseTitle mBaseTitle;

    private TextView mWaitPayTv;
    private View mWaitPayLine;
    private TextView mPayedTv;
    private View mPayedLine;

    private ViewPager mVpViews;

    private OrderStoreAdapter mWaitPayAdapter;
    private OrderStoreAdapter mPayedAdapter;

    private CustomRecycleView mWaitPayView;
    private CustomRecycleView mPayedView;

    /**
     * Page counters of the unpaid (nowPage) and paid (mPayedPage) tabs.
     */
    private int nowPage = 1;
    private int mPayedPage = 1;
    /**
     * Used by both tabs for every list request.
     */
    private int pageSize = 20;

    private List<StoreOrderInfo> mWaitPayInfoList = new ArrayList<>();
    private List<StoreOrderInfo> mPayedInfoList = new ArrayList<>();

    /**
     * Pages handed to the ViewPager in this order, so index 0 is the unpaid list and index 1 the
     * paid list; the tab clicks below rely on that order.
     */
    private ArrayList<CustomRecycleView> mAllRecycleView = new ArrayList<>();

    /**
     * One empty-state view shared by both tabs. refreshTabView and a successful cancel set its
     * visibility from the list they check.
     */
    private LinearLayout nothingLayout;

    /**
     * Which tab is on show; it starts as WAIT_PAY, matching the pager's first page.
     */
    private int mCurrentType = WAIT_PAY;

    @Override
    public void initView() {
        setContentView(R.layout.recharge_history_details_view);

        mBaseTitle = findViewById(R.id.baseTitle);
        mWaitPayTv = findViewById(R.id.rechargeTv);
        mWaitPayLine = findViewById(R.id.rechargeLine);
        mPayedTv = findViewById(R.id.consumerTv);
        mPayedLine = findViewById(R.id.consumerLine);

        mVpViews = findViewById(R.id.vpViews);
        nothingLayout = findViewById(R.id.nothingLayout);
    }

    @Override
    public void initData() {
        mBaseTitle.setTitle(getString(R.string.dl_shopping_order));
        mWaitPayTv.setText(getString(R.string.dl_order_type_unpaid));
        mPayedTv.setText(getString(R.string.dl_order_type_paid));

        // The list views are built in code, and each gets its own LinearLayoutManager, because a
        // layout manager can be attached to only one RecyclerView.
        mWaitPayView = new CustomRecycleView(mContext);
        mPayedView = new CustomRecycleView(mContext);

        LinearLayoutManager waitPayManager = new LinearLayoutManager(mContext);
        mWaitPayView.setLayoutManager(waitPayManager);
        mWaitPayAdapter = new OrderStoreAdapter(mContext,mWaitPayInfoList);
        mWaitPayView.setAdapter(mWaitPayAdapter);
        mWaitPayView.setOnLoadMore(true);

        LinearLayoutManager payedManager = new LinearLayoutManager(mContext);
        mPayedView.setLayoutManager(payedManager);
        mPayedAdapter = new OrderStoreAdapter(mContext,mPayedInfoList);
        mPayedView.setAdapter(mPayedAdapter);
        mPayedView.setOnLoadMore(true);

        mAllRecycleView.add(mWaitPayView);
        mAllRecycleView.add(mPayedView);

        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(mAllRecycleView);
        mVpViews.setAdapter(viewPagerAdapter);
        mVpViews.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps mCurrentType in step with both swipes and tab clicks, since the clicks
                // move the pager with setCurrentItem. refreshTabView then redraws the headers and
                // the empty state for the new tab.
                mCurrentType = position==0?WAIT_PAY:PAYED;
                refreshTabView();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mWaitPayView.setOnRecycleListener(new CustomRecycleView.OnRecycleListener() {
            @Override
            public void onRefresh() {
                // Clearing before the request makes the first page replace the old entries rather
                // than follow them.
                nowPage = 1;
                mWaitPayInfoList.clear();
                getOrderListRequest(mCurrentType);
            }

            @Override
            public void onLoadMore() {
                nowPage ++;
                getOrderListRequest(mCurrentType);
            }
        });

        mPayedView.setOnRecycleListener(new CustomRecycleView.OnRecycleListener() {
            @Override
            public void onRefresh() {
                mPayedPage = 1;
                mPayedInfoList.clear();
                getOrderListRequest(mCurrentType);
            }

            @Override
            public void onLoadMore() {
                mPayedPage ++;
                getOrderListRequest(mCurrentType);
            }
        });

        mWaitPayTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVpViews.setCurrentItem(0);
            }
        });
        mPayedTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVpViews.setCurrentItem(1);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clearing first lets every return to this screen, such as after paying, reload the unpaid
        // list from its first page without duplicating entries.
        nowPage = 1;
        mWaitPayInfoList.clear();
        getOrderListRequest(WAIT_PAY);
        // The paid list is reloaded too, so an order paid meanwhile shows there.
        mPayedPage = 1;
        mPayedInfoList.clear();
        getOrderListRequest(PAYED);
    }

    /**
     * Draws the tab named by mCurrentType with blue text and a visible underline, and the other
     * tab with gray text and an INVISIBLE underline, which still keeps its space. It then gives
     * that tab's adapter its list, attaches the item listener and shows nothingLayout only when
     * that list is empty. It runs on every page change and after every successful list load.
     */
    private void refreshTabView(){
        if (mCurrentType==WAIT_PAY){
            mWaitPayTv.setTextColor(getResources().getColor(R.color.word_blue));
            mWaitPayLine.setVisibility(View.VISIBLE);
            mPayedTv.setTextColor(getResources().getColor(R.color.word_gray_black));
            mPayedLine.setVisibility(View.INVISIBLE);

            mWaitPayAdapter.setDataInfo(mWaitPayInfoList);
            // Each call sets a new listener that casts the item to StoreOrderInfo and forwards it,
            // with the action, to clickItem.
            mWaitPayAdapter.setOnItemClickListener(new OrderStoreAdapter.OnItemClickListener() {
                @Override
                public <T> void onListeneer(int action, T data, int position) {
                    clickItem(action, (StoreOrderInfo) data);
                }
            });
            if (mWaitPayInfoList.size()==0){
                nothingLayout.setVisibility(View.VISIBLE);
            }else {
                nothingLayout.setVisibility(View.GONE);
            }
        }else {
            mPayedTv.setTextColor(getResources().getColor(R.color.word_blue));
            mPayedLine.setVisibility(View.VISIBLE);
            mWaitPayTv.setTextColor(getResources().getColor(R.color.word_gray_black));
            mWaitPayLine.setVisibility(View.INVISIBLE);

            mPayedAdapter.setDataInfo(mPayedInfoList);
            mPayedAdapter.setOnItemClickListener(new OrderStoreAdapter.OnItemClickListener() {
                @Override
                public <T> void onListeneer(int action, T data,int position) {
                    clickItem(action, (StoreOrderInfo) data);
                }
            });
            if (mPayedInfoList.size()==0){
                nothingLayout.setVisibility(View.VISIBLE);
            }else {
                nothingLayout.setVisibility(View.GONE);
            }
        }
    }

    // 1取消2支付3申请开票4订单详情
    private void clickItem(int action,StoreOrderInfo info){
        if (action==OrderStoreAdapter.GO_DETAILS){
            // 订单详情
            Bundle args = new Bundle();
            // The details screen receives the whole order as JSON under the key obj.
            args.putString("obj",new Gson().toJson(info));
            startActivitys(OrderStoreDetailsActivity.class,args);

        }else if (action==OrderStoreAdapter.PAYING_ORDER){

            pay(info.getOrderId());

        }else if (action==OrderStoreAdapter.CANCEL_ORDER){

            cancelOrder(info.getOrderId());

        }else if (action==OrderStoreAdapter.APPLY_BILING){

            ToastUtil.show("\u7533\u8bf7\u5f00\u7968");

        }
    }

    // 去支付
    private void pay(int orderId){
        mLoadingDialog.show();
        mUrl = String.format("juri/rest/v1/user/order/%d/pay",orderId);
        mParams = new HashMap<>();
        mParams.put("channel",3);
        HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo responseInfo) {
                // The order leaves the unpaid adapter at once and the result screen opens. Coming
                // back triggers onResume, which reloads both lists.
                mWaitPayAdapter.removeItem(orderId);
                startActivitys(TransactionResultActivity.class,null);
                cancelLoadDialog();
            }

            @Override
            public void failed(int errorCode, String message) {
                // Only error code 4056 opens a RechargeDialogFragment, whose OK leads to
                // RechargeActivity. Any other failure just closes the loading dialog.
                if (errorCode==4056){
                    RechargeDialogFragment fragment = new RechargeDialogFragment();
                    fragment.showDialog(mContext);
                    fragment.setOnDialogListener(new RechargeDialogFragment.OnDialogListener() {
                        @Override
                        public void onCancel() {
                            fragment.dismiss();
                        }

                        @Override
                        public void onOk() {
                            fragment.dismiss();
                            startActivitys(RechargeActivity.class,null);
                        }
                    });
                }
                cancelLoadDialog();
            }
        });
    }

    // 取消订单
    private void cancelOrder(final int orderId){
        // Asks for confirmation first. Only OK sends a DELETE to the order's URL with deleteType
        // 1.
        String title = mContext.getString(R.string.dl_cancel_order_confirm);
        String leftText = mContext.getString(R.string.dl_cancel);
        String rightText = mContext.getString(R.string.dl_confirm);
        final TipsDialogFragment fragment = new TipsDialogFragment(title,leftText,rightText);
        fragment.showDialog(mContext);
        fragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
            @Override
            public void onCancel() {
                fragment.dismiss();
            }

            @Override
            public void onOk() {
                fragment.dismiss();
                // /juri/rest/v1/user/order/{orderId}
                mUrl = "juri/rest/v1/user/order/"+orderId;
                mParams = new HashMap<>();
                mParams.put("deleteType",1);

                HttpManager2.getInstance().doDeleteRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
                    @Override
                    public void successful(ResponseInfo responseInfo) {
                        // refreshTabView is not called here, so the empty state is set directly
                        // from the adapter's item count after the removal.
                        mWaitPayAdapter.removeItem(orderId);
                        if (mWaitPayAdapter.getItemCount()==0){
                            nothingLayout.setVisibility(View.VISIBLE);
                        }else {
                            nothingLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void failed(int errorCode, String message) {

                    }
                });
            }
        });
    }

    /**
     * Builds one list request for the given type from that tab's page counter and status filter.
     * For example, PAYED with mPayedPage 2 asks for pageNo 2, pageSize 20, statuses 3,4. The
     * captured type, not mCurrentType at reply time, decides which list and view the reply
     * updates.
     */
    private void getOrderListRequest(final int type){

        String statuses;
        if (type==PAYED){
            statuses = PAYED_PARAMS;
        }else {
            statuses = WAIT_PAY_PARAMS;
        }

        mUrl = "juri/rest/v1/user/orders";

        mParams = new HashMap<>();
        mParams.put("pageNo",type==PAYED?mPayedPage:nowPage);
        mParams.put("pageSize",pageSize);
        mParams.put("statuses",statuses);

        HttpManager2.getInstance().doGetRequest(mUrl, mParams, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo responseInfo) {
                // A null parse result skips endRefreshLoading, the list update and refreshTabView
                // alike.
                StoreOrderResult result = new Gson().fromJson(responseInfo.data,StoreOrderResult.class);
                if (result!=null){
                    List<StoreOrderInfo> infos = result.getOrders();
                    if (type==PAYED){
                        mPayedView.endRefreshLoading();
                        mPayedInfoList.addAll(infos);
                    }else {
                        mWaitPayView.endRefreshLoading();
                        mWaitPayInfoList.addAll(infos);
                    }

                    // Redraws the tab on show, which may be a different tab from the type just
                    // loaded.
                    refreshTabView();
                }
            }

            @Override
            public void failed(int errorCode, String message) {
                // As on success, the tab's loading ends; a failed load-more asks for the same page
                // again next time.
                if (type==PAYED){
                    mPayedView.endRefreshLoading();
                    if (mPayedPage > 1) {
                        mPayedPage--;
                    }
                }else {
                    mWaitPayView.endRefreshLoading();
                    if (nowPage > 1) {
                        nowPage--;
                    }
                }
            }
        });
    }
}
