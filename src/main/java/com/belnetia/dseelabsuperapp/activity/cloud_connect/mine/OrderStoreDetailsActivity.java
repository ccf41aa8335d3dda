package com.belnetia.dseelabsuperapp.activity.cloud_connect.mine;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.store.TransactionResultActivity;
import com.belnetia.dseelabsuperapp.adapter.OrderStoreAdapterView;
import com.belnetia.dseelabsuperapp.dialog.RechargeDialogFragment;
import com.belnetia.dseelabsuperapp.dialog.TipsDialogFragment;
import com.belnetia.dseelabsuperapp.model.info.StoreOrderInfo;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.RequestType;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.utils.MoneyUtils;
import com.belnetia.dseelabsuperapp.utils.TimeUtils;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * 商城订单详情：OrderStoreActivity 以 "obj"（StoreOrderInfo 的 JSON）传入订单。
 * status 3 为已支付；其他状态（4 为支付失败）可取消订单或去支付，和订单列表里一样。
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
    private TextView mCancelOrderView;
    private TextView mBuyView;
    private RelativeLayout mBuyLayout;
    private TextView mCopyText;
    private TextView mMoneyDesc;
    private TextView mTotalText;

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
        mCancelOrderView = findViewById(R.id.cancelOrderView);
        mBuyView = findViewById(R.id.buyView);
        mBuyLayout = findViewById(R.id.buyLayout);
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
        mOrderInfo = new Gson().fromJson(obj, StoreOrderInfo.class);

        // 商城订单没有订单编号和成交时间，只显示订单 id 和创建时间
        mCopyText.setVisibility(View.GONE);
        mOrderEndTime.setVisibility(View.GONE);
        if (mOrderInfo.getStatus() == 3) {
            mPayedLayout.setVisibility(View.VISIBLE);
            mMoneyDesc.setText(getString(R.string.dl_actual_paid));
        } else {
            if (mOrderInfo.getStatus() == 4) {
                mPayedImg.setImageResource(R.drawable.icon_tips2);
                mPayedText.setText(getString(R.string.dl_order_status_pay_failed));
            }
            mWaitLayout.setVisibility(View.VISIBLE);
            mBuyLayout.setVisibility(View.VISIBLE);
        }
        mOrderItemsView.setDataInfo(mOrderInfo.getResources());
        // 金额单位为分
        mDsqMoneyTv.setText(MoneyUtils.getMoney(mOrderInfo.getPrice() / 100d));
        mDsqMoneyTv2.setText(MoneyUtils.getMoney(mOrderInfo.getToPay() / 100d));
        mTotalText.setText(MoneyUtils.getMoney(mOrderInfo.getToPay() / 100d));
        mOrderSn.setText(getString(R.string.dl_order_number) + mOrderInfo.getOrderId());
        mOrderCreateTime.setText(getString(R.string.dl_create_date) + TimeUtils.timestampToString((int) mOrderInfo.getCtime()));

        mCancelOrderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOrder(mOrderInfo.getOrderId());
            }
        });
        mBuyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay(mOrderInfo.getOrderId());
            }
        });
    }

    // 去支付
    private void pay(int orderId) {
        mLoadingDialog.show();
        mUrl = String.format("juri/rest/v1/user/order/%d/pay", orderId);
        mParams = new HashMap<>();
        mParams.put("channel", 3);
        HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo responseInfo) {
                startActivitys(TransactionResultActivity.class, null);
                finish();
                cancelLoadDialog();
            }

            @Override
            public void failed(int errorCode, String message) {
                // 余额不足：提示去充值
                if (errorCode == 4056) {
                    final RechargeDialogFragment fragment = new RechargeDialogFragment();
                    fragment.showDialog(mContext);
                    fragment.setOnDialogListener(new RechargeDialogFragment.OnDialogListener() {
                        @Override
                        public void onCancel() {
                            fragment.dismiss();
                        }

                        @Override
                        public void onOk() {
                            fragment.dismiss();
                            startActivitys(RechargeActivity.class, null);
                        }
                    });
                }
                cancelLoadDialog();
            }
        });
    }

    // 取消订单：确认后删除，回到订单列表（列表在 onResume 里重新加载）
    private void cancelOrder(final int orderId) {
        String title = getString(R.string.dl_cancel_order_confirm);
        String leftText = getString(R.string.dl_cancel);
        String rightText = getString(R.string.dl_confirm);
        final TipsDialogFragment fragment = new TipsDialogFragment(title, leftText, rightText);
        fragment.showDialog(mContext);
        fragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
            @Override
            public void onCancel() {
                fragment.dismiss();
            }

            @Override
            public void onOk() {
                fragment.dismiss();
                mUrl = "juri/rest/v1/user/order/" + orderId;
                mParams = new HashMap<>();
                mParams.put("deleteType", 1);
                HttpManager2.getInstance().doDeleteRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
                    @Override
                    public void successful(ResponseInfo responseInfo) {
                        finish();
                    }

                    @Override
                    public void failed(int errorCode, String message) {

                    }
                });
            }
        });
    }
}
