/*
 * Shows a store order that arrives as JSON under the extra "obj". initView binds the views.
 * initData then parses the order, picks the paid or waiting layout from its status, and fills in
 * the items, amounts, order id and creation date. initData writes to the views bound in initView,
 * so it depends on them. Nothing is fetched from the network; the screen shows only what the
 * intent carried.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.mine;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.adapter.OrderStoreAdapterView;
import com.belnetia.dseelabsuperapp.model.info.StoreOrderInfo;
import com.belnetia.dseelabsuperapp.utils.MoneyUtils;
import com.belnetia.dseelabsuperapp.utils.TimeUtils;
import com.google.gson.Gson;

/**
 * 商城订单详情：OrderStoreActivity 以 "obj"（StoreOrderInfo 的 JSON）传入订单。
 * status 3 为已支付，4 为支付失败，其他为待支付；取消和支付在订单列表里进行。
 */
public class OrderStoreDetailsActivity extends BaseActivity {

    private ImageView mPayedImg;
    private TextView mPayedText;
    private RelativeLayout mWaitLayout;
    private RelativeLayout mPayedLayout;
    private OrderStoreAdapterView mOrderItemsView;
    private TextView mDsqMoneyTv;
    private TextView mDsqMoneyTv2;
    private TextView mOrderSn;
    private TextView mOrderCreateTime;
    private TextView mOrderEndTime;
    private TextView mCopyText;
    private TextView mMoneyDesc;
    private TextView mTotalText;

    /**
     * Stays null when the extra is missing or empty, and then every view keeps its layout default.
     */
    private StoreOrderInfo mOrderInfo;

    @Override
    public void initView() {
        setContentView(R.layout.order_store_details_view);
        mPayedImg = findViewById(R.id.payedImg);
        mPayedText = findViewById(R.id.payedText);
        mWaitLayout = findViewById(R.id.waitLayout);
        mPayedLayout = findViewById(R.id.payedLayout);
        mOrderItemsView = findViewById(R.id.orderItemsView);
        mDsqMoneyTv = findViewById(R.id.dsqMoneyTv);
        mDsqMoneyTv2 = findViewById(R.id.dsqMoneyTv2);
        mOrderSn = findViewById(R.id.orderSn);
        mOrderCreateTime = findViewById(R.id.orderCreateTime);
        mOrderEndTime = findViewById(R.id.orderEndTime);
        mCopyText = findViewById(R.id.copyTv);
        mMoneyDesc = findViewById(R.id.moneyDescTv);
        mTotalText = findViewById(R.id.totalMoneyTv);
    }

    @Override
    public void initData() {
        String obj = getIntent().getStringExtra("obj");
        if (TextUtils.isEmpty(obj)) {
            return;
        }
        // fromJson throws on malformed JSON and nothing here catches it, so the extra must be a
        // valid StoreOrderInfo JSON string.
        mOrderInfo = new Gson().fromJson(obj, StoreOrderInfo.class);

        // 商城订单没有订单编号和成交时间，只显示订单 id 和创建时间
        mCopyText.setVisibility(View.GONE);
        mOrderEndTime.setVisibility(View.GONE);
        // Status 3 shows only the paid layout. Every other status shows the waiting layout, and
        // status 4 also swaps the icon and text to the pay-failed state.
        if (mOrderInfo.getStatus() == 3) {
            mPayedLayout.setVisibility(View.VISIBLE);
            mMoneyDesc.setText(getString(R.string.dl_actual_paid));
        } else {
            if (mOrderInfo.getStatus() == 4) {
                mPayedImg.setImageResource(R.drawable.icon_tips2);
                mPayedText.setText(getString(R.string.dl_order_status_pay_failed));
            }
            mWaitLayout.setVisibility(View.VISIBLE);
        }
        mOrderItemsView.setDataInfo(mOrderInfo.getResources());
        // 金额单位为分
        mDsqMoneyTv.setText(MoneyUtils.getMoney(mOrderInfo.getPrice() / 100d));
        // The amount to pay appears twice: once beside the price and once as the total.
        mDsqMoneyTv2.setText(MoneyUtils.getMoney(mOrderInfo.getToPay() / 100d));
        mTotalText.setText(MoneyUtils.getMoney(mOrderInfo.getToPay() / 100d));
        mOrderSn.setText(getString(R.string.dl_order_number) + mOrderInfo.getOrderId());
        // ctime is cast to int because that is the type timestampToString is called with here.
        mOrderCreateTime.setText(getString(R.string.dl_create_date) + TimeUtils.timestampToString((int) mOrderInfo.getCtime()));
    }
}
