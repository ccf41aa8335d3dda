/*
 * Recharge screen. It fills the amount choices from a fixed table, wires the title, instruction
 * and recharge buttons, and fetches the balance on every resume. recharge reads the checked amount
 * and payment method, posts them as JSON, shows a toast based on the returned record's status and
 * then fetches the balance again; a failed request only shows a toast. Both requests use the base
 * class's shared mUrl and mParams fields, so each one sets them just before sending.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.mine;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.model.info.RechargeInfo;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.RequestType;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.utils.MoneyUtils;
import com.belnetia.dseelabsuperapp.utils.ToastUtil;
import com.belnetia.dseelabsuperapp.widget.BaseTitle;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 充值：显示云币余额，选择金额和支付方式后提交充值；标题右边进入充值/消费记录，底部进入充值说明。
 * 充值要由支付服务确认付款后才入账（记录 status 3），本界面自己不加余额：服务器回复的充值记录
 * 未支付（status 2）时提示未支付，余额保持不变。
 */
public class RechargeActivity extends BaseActivity {

    /**
     * 可选的充值金额，单位为分（与 RechargeInfo.rechargeAccount 相同），显示时除以 100
     */
    private static final int[] RECHARGE_AMOUNTS = {1000, 5000, 10000, 50000};

    /**
     * 支付方式，与 RechargeInfo.rechargeSource 相同：1 支付宝，其他为微信
     */
    private static final int SOURCE_ALIPAY = 1;
    private static final int SOURCE_WECHAT = 2;

    private BaseTitle mBaseTitle;
    private TextView mBalanceTv;
    private RadioGroup mAmountGroup;
    private RadioGroup mPayWayGroup;
    private Button mRechargeBtn;
    private TextView mInstructionTv;

    @Override
    public void initView() {
        setContentView(R.layout.recharge_view);
        mBaseTitle = findViewById(R.id.baseTitle);
        mBalanceTv = findViewById(R.id.balanceTv);
        mAmountGroup = findViewById(R.id.amountGroup);
        mPayWayGroup = findViewById(R.id.payWayGroup);
        mRechargeBtn = findViewById(R.id.rechargeBtn);
        mInstructionTv = findViewById(R.id.instructionTv);
    }

    @Override
    public void initData() {
        for (int amount : RECHARGE_AMOUNTS) {
            RadioButton button = new RadioButton(mContext);
            // For example, 1000 cents becomes 10.0 before formatting, so the choices read 10, 50,
            // 100 and 500 as MoneyUtils renders them.
            button.setText(MoneyUtils.getMoney(amount / 100.0));
            // The cent amount lives in the button's tag, and recharge reads it back from the
            // checked button, so the tag is the only link between the view and the value.
            button.setTag(amount);
            mAmountGroup.addView(button);
        }
        ((RadioButton) mAmountGroup.getChildAt(0)).setChecked(true);

        mBaseTitle.setOnTitleClickListener(new BaseTitle.OnTitleClickListener() {
            @Override
            public void onRightListener(View viewRight) {
                startActivitys(RechargeHistoryDetailsActivity.class, null);
            }
        });

        mInstructionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivitys(RechargeIntructionActivity.class, null);
            }
        });

        mRechargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recharge();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 每次回到本界面都刷新余额
        balanceRequest();
    }

    /**
     * Fetches the balance in cents and shows it divided by 100; for example, 2550 is shown as 25.5
     * through MoneyUtils. A failed request or an unreadable body leaves the text as it was.
     */
    private void balanceRequest() {
        mUrl = "juri/rest/v1/cloudCurrency/user/balance";
        HttpManager2.getInstance().doGetRequest(mUrl, null, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo info) {
                try {
                    JSONObject object = new JSONObject(info.data);
                    // If cloudCurrency is missing, optDouble returns NaN instead of throwing, and
                    // that NaN is passed on to MoneyUtils.
                    double balance = object.optDouble("cloudCurrency");
                    mBalanceTv.setText(getString(R.string.dl_belnetia_coin) + "：" + MoneyUtils.getMoney(balance / 100));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int code, String msg) {
            }
        });
    }

    /**
     * 提交充值：金额（分）、支付方式、来源 2（与充值记录查询的 source 相同）。
     * 回复为这笔充值记录，status 3 为已到账，其他为未支付。
     */
    private void recharge() {
        // A button is always checked here, because initData checks the first amount and a
        // RadioGroup cannot be unchecked by tapping. Without that, the lookup with the group's
        // no-selection id would return null.
        RadioButton amountButton = findViewById(mAmountGroup.getCheckedRadioButtonId());
        int amount = (Integer) amountButton.getTag();
        // Any payment choice other than the button with id wechatBtn, including no selection at
        // all, sends Alipay.
        int source = mPayWayGroup.getCheckedRadioButtonId() == R.id.wechatBtn ? SOURCE_WECHAT : SOURCE_ALIPAY;

        // The dialog is closed in both callbacks; balanceRequest never touches it.
        mLoadingDialog.show();
        mUrl = "juri/rest/v1/cloudCurrency/recharge";
        mParams = new HashMap<>();
        mParams.put("rechargeAccount", amount);
        mParams.put("rechargeSource", source);
        mParams.put("source", 2);
        HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo info) {
                RechargeInfo rechargeInfo = null;
                try {
                    // A body that cannot be parsed leaves rechargeInfo null, which leads to the
                    // unpaid toast rather than an error.
                    rechargeInfo = new Gson().fromJson(info.data, RechargeInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (rechargeInfo != null && rechargeInfo.getStatus() == 3) {
                    ToastUtil.show(getString(R.string.dl_recharge_status_success));
                } else {
                    ToastUtil.show(getString(R.string.dl_recharge_unpaid));
                }
                // Fetching after either outcome keeps the shown balance equal to the server's.
                balanceRequest();
                cancelLoadDialog();
            }

            @Override
            public void failed(int code, String msg) {
                // A request failure shows the failure toast and skips the balance refresh.
                ToastUtil.show(getString(R.string.dl_recharge_fail));
                cancelLoadDialog();
            }
        });
    }
}
