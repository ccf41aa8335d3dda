/*
 * Confirms payment for goods passed in as a JSON list under the "obj" extra, showing them in a
 * cart adapter with selection turned off and their total below. Tapping settle runs two requests
 * in order: createOrder posts one shop item per good, and on success pay posts the returned order
 * id with channel 3. The loading dialog is shown before the first request and closed by the
 * failure handlers or by pay's success path. Some failure codes show a toast or a dialog, and a
 * successful payment opens TransactionResultActivity and closes this screen.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.store;

import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.mine.OrderStoreActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.mine.RechargeActivity;
import com.belnetia.dseelabsuperapp.adapter.ShoppingCartAdapter;
import com.belnetia.dseelabsuperapp.dialog.RechargeDialogFragment;
import com.belnetia.dseelabsuperapp.dialog.TipsDialogFragment;
import com.belnetia.dseelabsuperapp.model.event.Event;
import com.belnetia.dseelabsuperapp.model.event.EventCode;
import com.belnetia.dseelabsuperapp.model.info.GoodsInfo;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.RequestType;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.utils.EventBusUtils;
import com.belnetia.dseelabsuperapp.utils.MoneyUtils;
import com.belnetia.dseelabsuperapp.utils.ToastUtil;
import com.belnetia.dseelabsuperapp.widget.BaseTitle;
import com.belnetia.dseelabsuperapp.widget.CustomRecycleView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends BaseActivity {
    private BaseTitle mTitleView;
    private CustomRecycleView mRecyclerView;
    private ShoppingCartAdapter mAdapter;
    private LinearLayout mSelectorView;
    private TextView mSettlementView;
    private TextView mPriceTv;
    /**
     * Null until initData parses the extra; createOrder and refreshView both read it.
     */
    private List<GoodsInfo> mSelectoeList;

    @Override
    public void initView() {
        setContentView(R.layout.shopping_cart_view);
        mTitleView = (BaseTitle) findViewById(R.id.titleView);
        mRecyclerView = (CustomRecycleView) findViewById(R.id.recyclerView);
        mSelectorView = (LinearLayout) findViewById(R.id.selectorLayout);
        mPriceTv = (TextView) findViewById(R.id.priceTv);
        mSettlementView = (TextView) findViewById(R.id.settlementView);
        // Hidden with its space kept, because nothing on this screen can be selected.
        mSelectorView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initData() {
        mTitleView.setTitle(getString(R.string.dl_confirm_pay));
        // The TypeToken keeps the List<GoodsInfo> element type so Gson can build GoodsInfo
        // objects.
        Type listType = new TypeToken<List<GoodsInfo>>(){}.getType();
        String intentJson = getIntent().getStringExtra("obj");
        // The list, adapter and total are set up only when the extra is non-empty. Otherwise
        // mSelectoeList stays null and the pay button does nothing.
        if (!TextUtils.isEmpty(intentJson)) {
            mSelectoeList = new Gson().fromJson(intentJson,listType);

            //初始化商品列表
            LinearLayoutManager manager = new LinearLayoutManager(mContext);
            mRecyclerView.setLayoutManager(manager);
            mRecyclerView.setRefreshEnable(false);
            mAdapter = new ShoppingCartAdapter(mContext, mSelectoeList);
            // Items are shown without selection, and the whole list is paid for.
            mAdapter.setSelectorEnable(false);
            mRecyclerView.setAdapter(mAdapter);
            refreshView();
        }

        mSettlementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectoeList == null) {
                    return;
                }
                createOrder();
            }
        });
    }

    private void createOrder() {
        // Each good becomes one ShopItem with inner set to 1 and its source resource id, in list
        // order; an empty list posts an empty array.
        ShopItem[] shopItems = new ShopItem[mSelectoeList.size()];
        for (int i = 0; i < mSelectoeList.size(); i++) {
            GoodsInfo goodsInfo = mSelectoeList.get(i);
            shopItems[i] = new ShopItem(1,goodsInfo.getSourceResourceId());
        }
        // If the order succeeds, the dialog stays shown through the pay request, and pay's
        // handlers close it.
        mLoadingDialog.show();
        mUrl = "juri/rest/v1/user/order";
        mParams = new HashMap<>();
        // Sent as a JSON body because the request uses RequestType.Json.
        mParams.put("shopItems",shopItems);

        HttpManager2.getInstance()
                    .doPostRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
                        @Override
                        public void failed(int code, String msg) {
                            if (code == 4042) { //包含不可购买素材
                                ToastUtil.show(getString(R.string.dl_material_can_not_bought));
                            } else if (code == 4053) {
                                final String title = getString(R.string.dl_pay_order);
                                final String cancelStr = getString(R.string.dl_cancel);
                                final String okStr = getString(R.string.dl_confirm);
                                final TipsDialogFragment dialogFragment = new TipsDialogFragment(title,cancelStr,okStr);
                                dialogFragment.showDialog(mContext);
                                dialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                                    @Override
                                    public void onCancel() {
                                        dialogFragment.dismiss();
                                    }

                                    @Override
                                    public void onOk() {
                                        dialogFragment.dismiss();
                                        startActivitys(OrderStoreActivity.class,null);
                                        finish();
                                    }
                                });
                            }
                            cancelLoadDialog();
                        }

                        @Override
                        public void successful(ResponseInfo response) {
                            try {
                                // The event is sent before the body is parsed, so listeners are
                                // told of the order even if parsing then fails.
                                EventBusUtils.sendEvent(new Event(EventCode.ORDER_CREATE_SUCCESSFUL,null));
                                String data = response.data;
                                JSONObject json = new JSONObject(data);
                                // optInt returns 0 when orderId is missing, and pay is then called
                                // with 0.
                                int orderId = json.optInt("orderId");
                                pay(orderId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

    }

    private void pay(int orderId) {
        // For example, order 42 gives juri/rest/v1/user/order/42/pay.
        mUrl = String.format("juri/rest/v1/user/order/%d/pay",orderId);
        mParams = new HashMap<>();
        mParams.put("channel",3);

        HttpManager2.getInstance()
                    .doPostRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
                        @Override
                        public void failed(int code, String msg) {
                            // The dialog offers RechargeActivity, and this screen is not finished
                            // either way.
                            if (code == 4056) { //余额不足
                                final RechargeDialogFragment dialogFragment = new RechargeDialogFragment();
                                dialogFragment.showDialog(mContext);
                                dialogFragment.setOnDialogListener(new RechargeDialogFragment.OnDialogListener() {
                                    @Override
                                    public void onCancel() {
                                        dialogFragment.dismiss();
                                    }

                                    @Override
                                    public void onOk() {
                                        dialogFragment.dismiss();
                                        startActivitys(RechargeActivity.class,null);
                                    }
                                });
                            }
                            cancelLoadDialog();
                        }

                        @Override
                        public void successful(ResponseInfo response) {
                            // The result screen is started first, then this one finishes, and the
                            // loading dialog is dismissed last.
                            startActivitys(TransactionResultActivity.class,null);
                            finish();
                            cancelLoadDialog();
                        }
                    });

    }

    /**
     * 更新总购物车
     */
    private void refreshView() {
        if (mSelectoeList != null) {
            mSettlementView.setText(getString(R.string.dl_confirm_pay));
            int price = 0; //分为单位
            for (int i = 0; i < mSelectoeList.size(); i++) {
                GoodsInfo goodsInfo = mSelectoeList.get(i);
                price += goodsInfo.getInnerPrice();
            }
            // Prices are summed in the smallest unit: for example 1999 and 500 give 2499, which is
            // passed to MoneyUtils as 24.99.
            double changePrice = ((double) price) / 100;
            mPriceTv.setText(MoneyUtils.getMoney(changePrice));
        }
    }

    /**
     * The element of the order request's shopItems array; createOrder always sets inner to 1.
     */
    class ShopItem {
        int inner;
        int resourceId;

        public ShopItem(int inner, int resourceId) {
            this.inner = inner;
            this.resourceId = resourceId;
        }
    }
    /**
     * Pairs a maker video file id with a single MakerItemPart.
     */
    class MakerItem {
        int makerVideoFileId;
        MakerItemPart parts;

        public MakerItem(int makerVideoFileId, MakerItemPart parts) {
            this.makerVideoFileId = makerVideoFileId;
            this.parts = parts;
        }
    }
    /**
     * Has the same two fields as ShopItem, but its constructor takes them in reverse order
     * (resourceId first).
     */
    class MakerItemPart {
        int resourceId;
        int inner;

        public MakerItemPart(int resourceId, int inner) {
            this.resourceId = resourceId;
            this.inner = inner;
        }
    }
}
