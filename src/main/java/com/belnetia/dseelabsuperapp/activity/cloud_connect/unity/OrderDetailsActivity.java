/*
 * Turns a creation handed over from the Unity screen into an order and shows that order for
 * payment. initData reads the JSON extra. filterBuyedMaterials asks the server which materials are
 * already owned, createPreviewVideo registers the video with the unowned parts, createOrder places
 * the order, and getOrderDetailsInfo loads it into mOrderDetailsInfo for initDetailsView. Each
 * step starts the next only from its request's success callback. Every request reuses the
 * inherited mUrl and mParams fields, rebuilt just before each call. The buttons act on
 * mOrderDetailsInfo, a Handler counts down the payment time, and each route back to
 * UnityPlayerActivity first clears UnityPresentHelper's isInitUnity flag.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.unity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.mine.RechargeActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.store.TransactionResultActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.help.UnityPresentHelper;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.model.MakerItemInfo;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.model.MaterialsBean;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.model.OrderDetailsInfo;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.model.Part3DMaker;
import com.belnetia.dseelabsuperapp.adapter.OrderStoreAdapterView;
import com.belnetia.dseelabsuperapp.dialog.RechargeDialogFragment;
import com.belnetia.dseelabsuperapp.dialog.TipsDialogFragment;
import com.belnetia.dseelabsuperapp.model.event.Event;
import com.belnetia.dseelabsuperapp.model.event.EventCode;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.RequestType;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.utils.EventBusUtils;
import com.belnetia.dseelabsuperapp.utils.MoneyUtils;
import com.belnetia.dseelabsuperapp.utils.TimeUtils;
import com.belnetia.dseelabsuperapp.utils.ToastUtil;
import com.belnetia.dseelabsuperapp.widget.BaseTitle;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsActivity extends BaseActivity {

    private BaseTitle mBaseTitle;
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
    private TextView mApplyBilingView;
    private TextView mCancelOrderView;
    private TextView mBuyView;
    private RelativeLayout mBuyLayout;
    private TextView mWaitTimeTv;
    private TextView mCopyText;
    private TextView mMoneyDesc;
    private TextView mTotalText;

    /**
     * Null until getOrderDetailsInfo succeeds, which is the only place it is set; initDetailsView
     * and the click handlers read it.
     */
    private OrderDetailsInfo mOrderDetailsInfo;
    /**
     * mTimeToPay holds the seconds left to pay, copied from the order details and decremented by
     * sHandler; mAnswerCount tallies bought-status answers in filterBuyedMaterials and returns to
     * 0 after the last one.
     */
    private int mTimeToPay, mCurrentType, mAnswerCount = 0;
    /**
     * Built with the no-argument constructor on the activity's thread, so it runs on that thread's
     * Looper and may update views. Each message with what 0 is one tick; initDetailsView sends the
     * first and onPause removes any queued one.
     */
    private Handler sHandler = new Handler() {
        @SuppressLint("StringFormatMatches")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The decrement comes before drawing, so the first tick, sent with no delay, already
            // shows one second less: a timeToPay of 3 displays 2, then 1, then 0 a second apart,
            // and then stops.
            mTimeToPay--;
            // At zero any tick still queued is dropped, and the positive check below schedules no
            // new one.
            if (mTimeToPay == 0) {
                sHandler.removeMessages(0);
            }
            try {
                String time = TimeUtils.getTime(mTimeToPay);
                // The string resource holds a {time} placeholder that is swapped for the formatted
                // remaining time.
                String countDownText = getString(R.string.dl_order_count_down).replace("{time}", time);
                mWaitTimeTv.setText(countDownText);
                // keep ticking once per second until the payment time runs out
                if (mTimeToPay > 0) {
                    sHandler.sendEmptyMessageDelayed(0, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void initView() {
        setContentView(R.layout.order_store_details_view);
        mBaseTitle = findViewById(R.id.baseTitle);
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
        mApplyBilingView = findViewById(R.id.applyBilingView);
        mCancelOrderView = findViewById(R.id.cancelOrderView);
        mBuyView = findViewById(R.id.buyView);
        mBuyLayout = findViewById(R.id.buyLayout);
        mWaitTimeTv = findViewById(R.id.waitTimeTv);
        mCopyText = findViewById(R.id.copyTv);
        mMoneyDesc = findViewById(R.id.moneyDescTv);
        mTotalText = findViewById(R.id.totalMoneyTv);

        // Clears the flag on the shared UnityPresentHelper singleton as the screen opens; each
        // later jump back to UnityPlayerActivity in this class clears it again first.
        UnityPresentHelper.getInstance().isInitUnity = false;
        mBaseTitle.setBackActivity(UnityPlayerActivity.class);
    }

    @Override
    public void initData() {
        try {
            // The extra is a JSON object string with coverId, resultId, title and materials;
            // without it the method returns at once, before initListener, so no click handlers are
            // attached.
            String obj = getIntent().getStringExtra("obj");
            if (obj == null) {
                return;
            }
            JSONObject jsonObject = new JSONObject(obj);
            // optString yields an empty string for a missing key, so an absent materials key takes
            // the no-parts branch below.
            String coverId = jsonObject.optString("coverId");
            String resultId = jsonObject.optString("resultId");
            String name = jsonObject.optString("title");
            String materials = jsonObject.optString("materials");
            if (materials.equals("") || materials.equals("[]")) {
                createPreviewVideo(coverId, resultId, name, new ArrayList<>());
            } else {
                // The TypeToken keeps the List element type at runtime so Gson builds
                // MaterialsBean objects from the JSON array.
                List<MaterialsBean> list = new Gson().fromJson(materials, new TypeToken<List<MaterialsBean>>() {
                }.getType());
                filterBuyedMaterials(coverId, resultId, name, list);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Also reached after a JSONException, since the catch falls through; the request chain
        // started above finishes later, so the listeners exist before any details arrive.
        initListener();
    }

    /**
     * Gathers the materials not yet bought as Part3DMaker entries and passes them to
     * createPreviewVideo once every lookup has answered. Example: three materials answered with
     * boughtStatus 1, then 0, then a failure leave a single part, the second material's id, and
     * the third answer starts the preview.
     */
    private void filterBuyedMaterials(String coverId, String resultId, String name, List<MaterialsBean> list) {
        List<Part3DMaker> part3DMakers = new ArrayList<>();
        // One bought-status request goes out per material, and the answers can arrive in any
        // order. mAnswerCount counts the answers.
        for (MaterialsBean bean : list) {
            // mUrl and mParams are reassigned on each pass, but each request is sent at once with
            // the current map, so each one carries its own material id.
            mUrl = "juri/rest/v1/resources/boughtStatus";
            mParams = new HashMap<>();
            mParams.put("ids", bean.getId());
            HttpManager2.getInstance().doGetRequest(mUrl, mParams, new HttpManager2.OnHttpRequestListner() {
                @Override
                public void failed(int code, String msg) {
                    // A failed lookup still counts as an answer and adds no part; when it is the
                    // last answer, the preview is built from the parts collected so far.
                    mAnswerCount++;
                    if (mAnswerCount == list.size()) {
                        createPreviewVideo(coverId, resultId, name, part3DMakers);
                        mAnswerCount = 0;
                    }
                }

                @Override
                public void successful(ResponseInfo resultInfo) {
                    try {
                        mAnswerCount++;
                        JSONObject jsonObject = new JSONObject(resultInfo.data);
                        JSONArray jsonArray = jsonObject.optJSONArray("resources");
                        // Only an answer holding exactly one resource is read; any other shape
                        // still counts as an answer but adds no part.
                        if (jsonArray != null && jsonArray.length() == 1) {
                            JSONObject resource = jsonArray.optJSONObject(0);
                            int boughtStatus = resource.optInt("boughtStatus");
                            int id = resource.optInt("id");
                            if (boughtStatus != 1) { //1-已经购买
                                part3DMakers.add(new Part3DMaker(id));
                            }
                        }
                        // Resetting after the call lets the counter serve a later batch from zero.
                        if (mAnswerCount == list.size()) {
                            createPreviewVideo(coverId, resultId, name, part3DMakers);
                            mAnswerCount = 0;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Posts the cover, source and title together with the unowned parts as JSON; the returned
     * video id goes to createOrder, and a failed request ends the chain with nothing shown.
     */
    private void createPreviewVideo(String coverId, String resultId, String name, List<Part3DMaker> part3DMakers) {
        mUrl = "juri/rest/v1/3DMaker/video";
        mParams = new HashMap<>();
        mParams.put("coverFileObjectId", coverId);
        mParams.put("sourceFileObjectId", resultId);
        mParams.put("title", name);
        mParams.put("parts", part3DMakers);
        HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void failed(int code, String msg) {

            }

            @Override
            public void successful(ResponseInfo resultInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(resultInfo.data);
                    int id = jsonObject.optInt("id");
                    createOrder(id, part3DMakers);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Wraps the video id and its parts in one MakerItemInfo and posts it as the order. On success
     * an ORDER_CREATE_SUCCESSFUL event goes out on the event bus before the new orderId is loaded.
     */
    private void createOrder(int id, List<Part3DMaker> part3DMakers) {
        List<MakerItemInfo> makerItemInfos = new ArrayList<>();
        makerItemInfos.add(new MakerItemInfo(id, part3DMakers));

        mUrl = "juri/rest/v1/user/order";
        mParams = new HashMap<>();
        mParams.put("makerItems", makerItemInfos);
        HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void failed(int code, String msg) {
                // For 4053 the failure msg is passed to orderExit, which reads it as JSON; the
                // loading dialog is dismissed whatever the failure code.
                if (code == 4042) {//资产不能购买
                    ToastUtil.show(getString(R.string.dl_material_can_not_bought));
                } else if (code == 4053) {//订单已存在
                    orderExit(id, part3DMakers, msg);
                }
                cancelLoadDialog();
            }

            @Override
            public void successful(ResponseInfo resultInfo) {
                try {
                    EventBusUtils.sendEvent(new Event(EventCode.ORDER_CREATE_SUCCESSFUL, null));
                    JSONObject jsonObject = new JSONObject(resultInfo.data);
                    int orderId = jsonObject.optInt("orderId");
                    getOrderDetailsInfo(orderId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Offers to replace a conflicting order. args must be a JSON object with existingOrderId; if
     * parsing fails, the broad catch swallows it and no dialog appears. Cancelling returns to
     * UnityPlayerActivity. Confirming deletes the existing order and, once that succeeds, retries
     * createOrder with the same video id and parts, which comes back here if the server reports
     * another conflict.
     */
    private void orderExit(int id, List<Part3DMaker> part3DMakers, String args) {
        try {
            JSONObject jsonObject = new JSONObject(args);
            int existingOrderId = jsonObject.optInt("existingOrderId");
            String titleStr = getString(R.string.dl_create_order_confilict_tip);
            String cancelStr = getString(R.string.dl_cancel);
            String okStr = getString(R.string.dl_confirm);
            TipsDialogFragment dialogFragment = new TipsDialogFragment(titleStr, cancelStr, okStr);
            dialogFragment.showDialog(mContext);
            dialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                @Override
                public void onCancel() {
                    dialogFragment.dismiss();
                    UnityPresentHelper.getInstance().isInitUnity = false;
                    startActivitys(UnityPlayerActivity.class, null);
                }

                @Override
                public void onOk() {
                    dialogFragment.dismiss();
                    // The delete targets the order the server named, not one created by this
                    // screen; deleteType 1 is the same value cancelOrder sends.
                    mUrl = "juri/rest/v1/user/order/" + existingOrderId;
                    mParams = new HashMap<>();
                    mParams.put("deleteType", 1);
                    HttpManager2.getInstance().doDeleteRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
                        @Override
                        public void failed(int code, String msg) {

                        }

                        @Override
                        public void successful(ResponseInfo resultInfo) {
                            UnityPresentHelper.getInstance().isInitUnity = false;
                            createOrder(id, part3DMakers);
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the full order and maps it with Gson; mOrderDetailsInfo is assigned before
     * initDetailsView reads it, and from then on the click handlers act. A failed fetch leaves the
     * screen without details.
     */
    private void getOrderDetailsInfo(int orderId) {
        mUrl = "juri/rest/v1/user/order/" + orderId;
        mParams = new HashMap<>();
        HttpManager2.getInstance().doGetRequest(mUrl, mParams, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void failed(int code, String msg) {

            }

            @Override
            public void successful(ResponseInfo resultInfo) {
                mOrderDetailsInfo = new Gson().fromJson(resultInfo.data, OrderDetailsInfo.class);
                initDetailsView();
            }
        });
    }

    /**
     * Status 3 shows only the paid layout. Any other status shows the waiting and buy layouts,
     * hides the end time and starts the countdown from getTimeToPay. Status 4 also switches the
     * paid image and text to the failure ones.
     */
    private void initDetailsView() {
        if (mOrderDetailsInfo.getStatus() == 3) {
            mWaitLayout.setVisibility(View.GONE);
            mBuyLayout.setVisibility(View.GONE);
            mPayedLayout.setVisibility(View.VISIBLE);
            mApplyBilingView.setVisibility(View.GONE);
            mMoneyDesc.setText(getString(R.string.dl_actual_paid));
        } else {
            if (mOrderDetailsInfo.getStatus() == 4) {
                mPayedImg.setImageResource(R.drawable.icon_tips2);
                mPayedText.setText(getString(R.string.dl_order_status_pay_failed));
            }
            mPayedLayout.setVisibility(View.GONE);
            mApplyBilingView.setVisibility(View.GONE);
            mWaitLayout.setVisibility(View.VISIBLE);
            mBuyLayout.setVisibility(View.VISIBLE);
            mOrderEndTime.setVisibility(View.GONE);
            mTimeToPay = mOrderDetailsInfo.getTimeToPay();
            // Sent with no delay so the countdown text appears at once; each tick then schedules
            // the next one.
            sHandler.sendEmptyMessage(0);
        }
        mOrderItemsView.setDataInfo2(mOrderDetailsInfo.getMaker3dOrders());
        // Prices arrive in hundredths and are divided by 100.0 before MoneyUtils formats them: a
        // price of 1999 becomes 19.99.
        mDsqMoneyTv.setText(MoneyUtils.getMoney(mOrderDetailsInfo.getPrice() / 100.0));
        mDsqMoneyTv2.setText(MoneyUtils.getMoney(mOrderDetailsInfo.getToPay() / 100.0));
        mOrderSn.setText(getString(R.string.dl_order_number) + mOrderDetailsInfo.getOrderNo());
        // Both timestamps go through Integer.valueOf before TimeUtils formats them; the end time
        // text is set even when its view is hidden.
        mOrderCreateTime.setText(getString(R.string.dl_create_date) + TimeUtils.timestampToString(Integer.valueOf(mOrderDetailsInfo.getCtime())));
        mOrderEndTime.setText(getString(R.string.dl_deal_date) + TimeUtils.timestampToString(Integer.valueOf(mOrderDetailsInfo.getEndTime())));
        mTotalText.setText(MoneyUtils.getMoney(mOrderDetailsInfo.getToPay() / 100.0));
    }

    private void initListener() {
        mCancelOrderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These handlers read mOrderDetailsInfo, so they do nothing until the order
                // details have loaded.
                if (mOrderDetailsInfo == null) {
                    return;
                }
                cancelOrder(mOrderDetailsInfo.getOrderId());
            }
        });

        mBuyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOrderDetailsInfo == null) {
                    return;
                }
                pay(mOrderDetailsInfo.getOrderId());
            }
        });

        mCopyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOrderDetailsInfo == null) {
                    return;
                }
                // Puts the order number on the system clipboard as plain text and confirms with a
                // toast.
                ClipboardManager mClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", mOrderDetailsInfo.getOrderNo());
                mClipboard.setPrimaryClip(mClipData);
                ToastUtil.show(getString(R.string.copy_successful));
            }
        });
    }

    /**
     * Posts the payment for the order with channel 3 under a loading dialog. Success opens
     * TransactionResultActivity and finishes this screen. Code 4056 offers a recharge dialog whose
     * confirm opens RechargeActivity and finishes as well. Every failure, 4056 included, dismisses
     * the loading dialog.
     */
    private void pay(int orderId) {
        mLoadingDialog.show();
        // %d puts the numeric id into the path, so order 42 gives juri/rest/v1/user/order/42/pay.
        mUrl = String.format("juri/rest/v1/user/order/%d/pay", orderId);
        mParams = new HashMap<>();
        mParams.put("channel", 3);
        HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void failed(int code, String msg) {
                if (code == 4056) {
                    RechargeDialogFragment dialogFragment = new RechargeDialogFragment();
                    dialogFragment.showDialog(mContext);
                    dialogFragment.setOnDialogListener(new RechargeDialogFragment.OnDialogListener() {
                        @Override
                        public void onCancel() {
                            dialogFragment.dismiss();
                        }

                        @Override
                        public void onOk() {
                            dialogFragment.dismiss();
                            startActivitys(RechargeActivity.class, null);
                            finish();
                        }
                    });
                }
                cancelLoadDialog();
            }

            @Override
            public void successful(ResponseInfo resultInfo) {
                startActivitys(TransactionResultActivity.class, null);
                finish();
                cancelLoadDialog();
            }
        });
    }

    /**
     * Asks for confirmation, then deletes the order with deleteType 1. Only a successful delete
     * clears the isInitUnity flag and opens UnityPlayerActivity; a failed one leaves the screen as
     * it is.
     */
    private void cancelOrder(int orderId) {
        String titleStr = mContext.getString(R.string.dl_cancel_order_confirm);
        String cancelStr = mContext.getString(R.string.dl_cancel);
        String okStr = mContext.getString(R.string.dl_confirm);
        TipsDialogFragment tipsDialogFragment = new TipsDialogFragment(titleStr, cancelStr, okStr);
        tipsDialogFragment.showDialog(mContext);
        tipsDialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
            @Override
            public void onCancel() {
                tipsDialogFragment.dismiss();
            }

            @Override
            public void onOk() {
                tipsDialogFragment.dismiss();
                mUrl = "juri/rest/v1/user/order/" + orderId;
                mParams = new HashMap<>();
                mParams.put("deleteType", 1);
                HttpManager2.getInstance().doDeleteRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
                    @Override
                    public void failed(int code, String msg) {

                    }

                    @Override
                    public void successful(ResponseInfo resultInfo) {
                        UnityPresentHelper.getInstance().isInitUnity = false;
                        startActivitys(UnityPlayerActivity.class, null);
                    }
                });
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops any queued tick so the countdown stops while paused; within this class only
        // initDetailsView sends a tick again.
        sHandler.removeMessages(0);
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity in the usual way; then the flag is cleared and
        // UnityPlayerActivity is opened explicitly.
        super.onBackPressed();
        UnityPresentHelper.getInstance().isInitUnity = false;
        startActivitys(UnityPlayerActivity.class, null);
    }
}
