/*
 * Shows one store item's details, fetched by the integer id from the launching intent, and lets
 * the user like it, add it to the cart, buy it, report it or open it in the Unity design tool.
 * initData wires the buttons and starts two requests: the bought-status check, whose callbacks
 * then fetch the details, and the like-state lookup. ivaliateView fills the screen from the
 * details and stores the item type, play URL and a GoodsInfo copy, which the buy and design
 * actions read later. Each request sets the shared mUrl field just before sending, and its result
 * comes back through an HttpManager2 listener callback. Video playback is set up in onResume and
 * stopped and released in onPause.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.store;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.store.effect.JoinShoppingCartEffect;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.help.UnityPresentHelper;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.model.MaterialsBean;
import com.belnetia.dseelabsuperapp.dialog.TipsDialogFragment;
import com.belnetia.dseelabsuperapp.manager.VideoPlayManager;
import com.belnetia.dseelabsuperapp.model.info.GoodsInfo;
import com.belnetia.dseelabsuperapp.model.result.GoodsDetailsInfo;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.RequestType;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.utils.FileUtils;
import com.belnetia.dseelabsuperapp.utils.ImageLoaderUtils;
import com.belnetia.dseelabsuperapp.utils.MoneyUtils;
import com.belnetia.dseelabsuperapp.utils.ToastUtil;
import com.belnetia.dseelabsuperapp.widget.CustomPopupWindow;
import com.belnetia.dseelabsuperapp.widget.banner.BannerViewHolder;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.gson.Gson;
import com.zhouwei.mzbanner.MZBannerView;
import com.zhouwei.mzbanner.holder.MZHolderCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情界面
 */

public class StoreListDetailsActivity extends BaseActivity {

    private ImageButton mBackBtn;
    private ImageButton mMoreBtn;
    private MZBannerView mImgBanner;
    private TextView mImgNumTv;
    private RelativeLayout mTopLayout;
    private TextView mGoodsName;
    private LinearLayout mSurportLayout;
    private TextView mGoodsDescTv;
    private ImageView mHeadImg;
    private TextView mHeadNameTv;
    private TextView mHeadDescTv;
    private TextView mBelnetiaMoneyTv;
    private TextView mAddCartView;
    private TextView mBuyNowView;
    private ImageView mSurportImg;
    private TextView mLikeNumTv;
    /**
     * Resource id taken from the intent; it is put into every request URL or body sent from this
     * screen.
     */
    private int mCurrentId;
    private ArrayList<String> mBannerUrl = new ArrayList<>();// 商品Banner图
    private SimpleExoPlayerView mExoPlayerView;
    private LinearLayout mLookTv;
    private ProgressBar mProgressBar;
    private ImageButton mPlayBtn;
    /**
     * Preview video address chosen in ivaliateView; the play button checks it and shows a toast
     * instead of playing when it is empty.
     */
    private String mPlayUrl;
    private ImageButton mShoppingBtn;
    private TextView mGoodsFormatTv;
    /**
     * Built from the loaded details and serialized by the buy-now button; it stays null until the
     * details request succeeds, so buy-now does nothing before then.
     */
    private GoodsInfo mGoodsInfo;
    private int mCurrentType;// 商品类型

    /**
     * Maps the model wiring-type codes 1 to 4 to display labels; ivaliateView adds a wiring line
     * only for codes found here.
     */
    private HashMap<Integer, String> mWringTypeMap = new HashMap<>();

    private boolean isOwn;// 是否已购买
    private boolean isPlayVideo = false;// 是否能播放视频
    /**
     * Design mode passed to the Unity helper, either "template" or "free"; it is set in
     * get3DMakerSourceUrl and is null until then.
     */
    private String mCurrentMode = null;

    @Override
    public void initView() {
        // The views found here are dereferenced by the listeners and callbacks in initData and
        // later methods, so this lookup has to run before them.
        setContentView(R.layout.home_store_details_view);
        mBackBtn = (ImageButton) findViewById(R.id.backBtn);
        mMoreBtn = (ImageButton) findViewById(R.id.moreBtn);
        mImgBanner = (MZBannerView) findViewById(R.id.imgBanner);
        mImgNumTv = (TextView) findViewById(R.id.imgNumTv);
        mTopLayout = (RelativeLayout) findViewById(R.id.topLayout);
        mGoodsName = (TextView) findViewById(R.id.goodsName);
        mGoodsFormatTv = (TextView) findViewById(R.id.goodsDescGroup);
        mSurportLayout = (LinearLayout) findViewById(R.id.surportLayout);
        mGoodsDescTv = (TextView) findViewById(R.id.goodsDescTv);
        mHeadImg = (ImageView) findViewById(R.id.headImg);
        mHeadNameTv = (TextView) findViewById(R.id.headNameTv);
        mHeadDescTv = (TextView) findViewById(R.id.headDescTv);
        mBelnetiaMoneyTv = (TextView) findViewById(R.id.belnetiaMoneyTv);
        mAddCartView = (TextView) findViewById(R.id.addCartView);
        mBuyNowView = (TextView) findViewById(R.id.buyNowView);
        mSurportImg = (ImageView) findViewById(R.id.surportImg);
        mLikeNumTv = (TextView) findViewById(R.id.likeNumTv);
        mLookTv = (LinearLayout) findViewById(R.id.lookTv);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mExoPlayerView = (SimpleExoPlayerView) findViewById(R.id.exoView);
        mPlayBtn = (ImageButton) findViewById(R.id.playBtn);
        mShoppingBtn = (ImageButton) findViewById(R.id.shoppingBtn);
    }

    @Override
    public void initData() {
        // Falls back to -1 when the intent has no "id" extra, and that value then goes into every
        // request URL.
        mCurrentId = getIntent().getIntExtra("id", -1);

        // Keys match the model wiring-type codes that ivaliateView reads from the details.
        mWringTypeMap.put(1, getString(R.string.dl_wiring_type_triangle));
        mWringTypeMap.put(2, getString(R.string.dl_wiring_type_quadrilateral));
        mWringTypeMap.put(3, getString(R.string.dl_wiring_type_polygon));
        mWringTypeMap.put(4, getString(R.string.dl_wiring_type_triangle_or_quadrilateral));

        // Posted so it runs after the window has been laid out and the decor view has a real
        // width; the top area is then made square, e.g. a width of 1080 px gives a 1080 x 1080
        // area for the banner or player.
        mBackBtn.post(new Runnable() {
            @Override
            public void run() {
                int pxValue = mContext.getWindow().getDecorView().getWidth();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(pxValue, pxValue);
                mTopLayout.setLayoutParams(layoutParams);
            }
        });

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mPlayUrl stays null until the details load, so an early tap shows the
                // invalid-URL toast.
                if (TextUtils.isEmpty(mPlayUrl)) {
                    ToastUtil.show(getString(R.string.dl_invalid_url));
                    return;
                }
                mPlayBtn.setVisibility(View.GONE);

                VideoPlayManager.getInstance().playVideo(Uri.parse(mPlayUrl));
            }
        });

        mMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled before the popup is built, and re-enabling is posted
                // rather than done inline, so it stays disabled at least until the main thread
                // reaches the queued runnable.
                mMoreBtn.setEnabled(false);
                reportPopView();
                mMoreBtn.post(new Runnable() {
                    @Override
                    public void run() {
                        mMoreBtn.setEnabled(true);
                    }
                });
            }
        });

        mShoppingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivitys(ShoppingCartActivity.class, null);
            }
        });

        mSurportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing true makes the like-state lookup toggle the like after it reads the
                // current state.
                whetherLikeRequest(true);
            }
        });

        // 加入购物车请求
        mAddCartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                joinShoppingCart();
            }
        });

        // 立即购买
        mBuyNowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Wraps the single item in a list and sends it to the payment screen as a JSON
                // string under "obj".
                if (mGoodsInfo == null) return;
                List<GoodsInfo> data = new ArrayList<>();
                data.add(mGoodsInfo);
                Bundle bundle = new Bundle();
                bundle.putString("obj", new Gson().toJson(data));
                startActivitys(PaymentActivity.class, bundle);
            }
        });

        mLookTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fetches the resource address first; the Unity tool is opened only from that
                // request's callback.
                get3DMakerSourceUrl();
            }
        });

        // The details request is started only from the callbacks of the bought-status request, so
        // isOwn is settled before ivaliateView reads it. If the status request fails, the details
        // still load, with isOwn left false.
        chackCanBuy();// 判断是否已购买,然后获取商品信息
        whetherLikeRequest(false);// 查询点赞状态
    }

    /**
     * 立即设计(获取资源地址)
     */
    private void get3DMakerSourceUrl() {
        // The item id replaces the literal "ID" placeholder in the path, e.g. id 57 gives
        // ".../resource/57/url".
        mUrl = "juri/rest/v1_1/resource/ID/url".replace("ID", String.valueOf(mCurrentId));
        mParams = new HashMap<>();
        // Type 4 selects template mode and types 2 or 3 select free mode; any other type leaves
        // mCurrentMode as it was.
        if (mCurrentType == 4) {
            mCurrentMode = "template";
        } else if (mCurrentType == 2 || mCurrentType == 3) {
            mCurrentMode = "free";
        }
        // Type 2 asks for the "normal" platform build, and every other type asks for "android".
        if (mCurrentType == 2) {
            mParams.put("platform", "normal");
        } else {
            mParams.put("platform", "android");
        }
        // 获取资源地址
        HttpManager2.getInstance().doGetRequest(mUrl, mParams, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo.data);
                    JSONArray urls = object.optJSONArray("urls");
                    // Only the first entry of "urls" is used; a missing or empty array ends the
                    // callback without any message, while an empty url string shows an error
                    // toast.
                    if (urls != null && urls.length() > 0) {
                        JSONObject json = (JSONObject) urls.get(0);
                        String url = json.optString("url");
                        if (TextUtils.isEmpty(url)) {
                            ToastUtil.show(getString(R.string.dl_fetch_resource_error));
                        } else {
                            List<MaterialsBean> materialsBeen = new ArrayList<>();
                            // The material list holds this one item with its type, id and address,
                            // and is passed on as a JSON string.
                            materialsBeen.add(new MaterialsBean(mCurrentType, mCurrentId, url));
                            String jsonStr = new Gson().toJson(materialsBeen);
                            intoModeMaker(jsonStr);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int errorcode, String errormsg) {

            }
        });


    }

    /**
     * Decides whether to open the Unity tool at once or ask first, by comparing the helper's
     * current mode with the mode chosen here; each path that goes ahead sets the Unity data before
     * starting the tool.
     */
    private void intoModeMaker(final String jsonStr) {

        // If the helper has no mode yet, nothing is open to replace, so the tool starts without a
        // prompt.
        if (TextUtils.isEmpty(UnityPresentHelper.getInstance().getCurrentMode())) {
            UnityPresentHelper.getInstance().setCurrentUnityData(mCurrentMode, mCurrentType, jsonStr);
            UnityPresentHelper.getInstance().startUnityMaker((BaseActivity) mContext, true);
            return;
        }

        if(UnityPresentHelper.getInstance().getCurrentMode().equals("template")){
            if(mCurrentMode.equals("template")){
                // In template mode a prompt is shown only when materials are already selected;
                // with none selected the tool starts at once.
                if(TextUtils.isEmpty(UnityPresentHelper.getInstance().getSelectorMaterials())){
                    UnityPresentHelper.getInstance().setCurrentUnityData("template", mCurrentType, jsonStr);
                    UnityPresentHelper.getInstance().startUnityMaker((BaseActivity) mContext, true);
                }else{
                    //提示
                    String cancel = getString(R.string.dl_cancel);
                    String confirm = getString(R.string.dl_confirm);
                    String confirm_str = getString(R.string.dl_use_template_confirm);
                    final TipsDialogFragment dialogFragment = new TipsDialogFragment(confirm_str, cancel, confirm);
                    dialogFragment.showDialog(mContext);
                    dialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                        @Override
                        public void onCancel() {
                            dialogFragment.dismiss();
                        }

                        @Override
                        public void onOk() {
                            dialogFragment.dismiss();
                            UnityPresentHelper.getInstance().setCurrentUnityData(mCurrentMode, mCurrentType, jsonStr);
                            UnityPresentHelper.getInstance().startUnityMaker((BaseActivity) mContext, true);
                        }
                    });
                }
            }else{
                // Here the helper is in template mode and this item uses another mode; with
                // nothing selected it switches straight to "free", otherwise the prompt names the
                // template mode that would be left.
                if(TextUtils.isEmpty(UnityPresentHelper.getInstance().getSelectorMaterials())){
                    UnityPresentHelper.getInstance().setCurrentUnityData("free", mCurrentType, jsonStr);
                    UnityPresentHelper.getInstance().startUnityMaker((BaseActivity) mContext, true);
                }else{
                    //提示
                    String confirm_str = getString(R.string.dl_change_unity_mode_confirm).replace("{mode}", getString(R.string.dl_unity_mode_name_template));
                    String cancel = getString(R.string.dl_cancel);
                    String confirm = getString(R.string.dl_confirm);
                    final TipsDialogFragment dialogFragment = new TipsDialogFragment(confirm_str, cancel, confirm);
                    dialogFragment.showDialog(mContext);
                    dialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                        @Override
                        public void onCancel() {
                            dialogFragment.dismiss();
                        }

                        @Override
                        public void onOk() {
                            dialogFragment.dismiss();
                            UnityPresentHelper.getInstance().setCurrentUnityData("free", mCurrentType, jsonStr);
                            UnityPresentHelper.getInstance().startUnityMaker((BaseActivity) mContext, true);
                        }
                    });
                }
            }

        }else if(UnityPresentHelper.getInstance().getCurrentMode().equals("3dTool")){
            // Leaving the "3dTool" mode always asks for confirmation, whatever this item's mode
            // is.
            String confirm_str = getString(R.string.dl_change_unity_mode_confirm).replace("{mode}", getString(R.string.dl_unity_mode_name_tool));
            String cancel = getString(R.string.dl_cancel);
            String confirm = getString(R.string.dl_confirm);
            final TipsDialogFragment dialogFragment = new TipsDialogFragment(confirm_str, cancel, confirm);
            dialogFragment.showDialog(mContext);
            dialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                @Override
                public void onCancel() {
                    dialogFragment.dismiss();
                }

                @Override
                public void onOk() {
                    dialogFragment.dismiss();
                    UnityPresentHelper.getInstance().setCurrentUnityData(mCurrentMode, mCurrentType, jsonStr);
                    UnityPresentHelper.getInstance().startUnityMaker((BaseActivity) mContext, true);
                }
            });
        }else if(mCurrentMode.equals("free")){
            UnityPresentHelper.getInstance().setCurrentUnityData(mCurrentMode, mCurrentType, jsonStr);
            UnityPresentHelper.getInstance().startUnityMaker((BaseActivity) mContext, true);
        }else {
            String confirm_str = getString(R.string.dl_change_unity_mode_confirm).replace("{mode}", getString(R.string.dl_unity_mode_name_free));
            String cancel = getString(R.string.dl_cancel);
            String confirm = getString(R.string.dl_confirm);
            final TipsDialogFragment dialogFragment = new TipsDialogFragment(confirm_str, cancel, confirm);
            dialogFragment.showDialog(mContext);
            dialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                @Override
                public void onCancel() {
                    dialogFragment.dismiss();
                }

                @Override
                public void onOk() {
                    dialogFragment.dismiss();
                    UnityPresentHelper.getInstance().setCurrentUnityData(mCurrentMode, mCurrentType, jsonStr);
                    UnityPresentHelper.getInstance().startUnityMaker((BaseActivity) mContext, true);
                }
            });
        }

    }

    /**
     * 商品举报
     */
    private void reportPopView() {
        // The popup is anchored below the more button and closes on an outside touch.
        final CustomPopupWindow reportPopWindow = new CustomPopupWindow.Builder()
                .setContext(this)
                .setContentView(R.layout.store_report_pop_view)
                .setwidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setheight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFouse(true)
                .setOutSideCancel(true)
                .builder()
                .showAsLaction(mMoreBtn, Gravity.BOTTOM, 0, 0);

        LinearLayout reportLayout = (LinearLayout) reportPopWindow.getItemView(R.id.reportLayout);
        reportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is closed before the report screen opens, and the item id goes along
                // under "id".
                reportPopWindow.dismiss();
                Bundle bundle = new Bundle();
                bundle.putInt("id", mCurrentId);
                startActivitys(StoreReportActivity.class, bundle);
            }
        });
    }

    /**
     * 判断是否已购买
     */
    public void chackCanBuy() {
        // Sets isOwn from the bought status, then always requests the details, so ivaliateView
        // sees the final ownership state.
        mUrl = "juri/rest/v1/resources/boughtStatus";
        mParams = new HashMap<>();
        // The ids parameter carries this single id, which is why exactly one entry is expected
        // back.
        mParams.put("ids", mCurrentId);
        HttpManager2.getInstance().doGetRequest(mUrl, mParams, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo.data);
                    JSONArray resources = object.optJSONArray("resources");
                    // With no "resources" array or a count other than one, isOwn keeps its current
                    // value, which is false on first load.
                    if (resources != null && resources.length() == 1) {
                        JSONObject jsonObject = resources.optJSONObject(0);
                        int boughtStatus = jsonObject.optInt("boughtStatus");
                        // Only a status of exactly 1 counts as owned; a missing field reads as 0
                        // through optInt and gives false.
                        isOwn = boughtStatus == 1 ? true : false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Called after the try block so that a parse error still leads to loading the
                // details.
                getGoodsDetailsRequest();// 获取商品信息
            }

            @Override
            public void failed(int errorcode, String errormsg) {
                // A failed lookup still loads the details, with isOwn left false.
                getGoodsDetailsRequest();
            }
        });
    }

    /**
     * 获取商品详情
     */
    public void getGoodsDetailsRequest() {
        // GET
        mUrl = "juri/rest/v1/open/resource/" + mCurrentId;
        // mParams is not reassigned here, so the request carries whatever map the shared field
        // holds; after chackCanBuy that is the map with "ids".
        HttpManager2.getInstance().doGetRequest(mUrl, mParams, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo responseInfo) {
                String result = responseInfo.data;
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    GoodsDetailsInfo goodsDetailsInfo = gson.fromJson(result, GoodsDetailsInfo.class);
                    // A null result or a missing detail leaves the screen unfilled and mGoodsInfo
                    // unchanged.
                    if (goodsDetailsInfo == null || goodsDetailsInfo.getDetail() == null) return;
                    GoodsDetailsInfo.DetailEntity detailEntity = goodsDetailsInfo.getDetail();
                    // The detail object is turned into JSON and read back as GoodsInfo, so fields
                    // with matching names are copied across; the id, status and inner price are
                    // then set explicitly.
                    mGoodsInfo = gson.fromJson(gson.toJson(detailEntity), GoodsInfo.class);
                    mGoodsInfo.setSourceResourceId(mCurrentId);
                    mGoodsInfo.setStatus(1);
                    mGoodsInfo.setInnerPrice(detailEntity.getInnerPrice());
                    // mGoodsInfo has to be assigned first, because ivaliateView reads the item
                    // type from it.
                    ivaliateView(detailEntity);
                }
            }

            @Override
            public void failed(int errorcode, String errormsg) {

            }
        });
    }

    /**
     * 加入购物车
     */
    public void joinShoppingCart() {
        HashMap<String, Object> params = new HashMap<>();
        // Sent as a JSON body shaped like {"shopItem": {"resourceId": id, "inner": 1}}.
        params.put("resourceId", mCurrentId);
        params.put("inner", 1);
        mUrl = "juri/rest/v1/user/cart/item";
        mParams = new HashMap<>();
        mParams.put("shopItem", params);
        HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo responseInfo) {
                ToastUtil.show(getString(R.string.dl_add_to_cart_success));
                // The animation runs from the add-to-cart button to the cart button and only
                // follows a successful add; a failure shows nothing.
                JoinShoppingCartEffect.playAnim(mContext, mAddCartView, mShoppingBtn);
            }

            @Override
            public void failed(int errorcode, String errormsg) {

            }
        });
    }

    /**
     * 商品点赞状态查询及上报
     */
    private void whetherLikeRequest(final boolean isUpDate) {
        // GET
        mUrl = "juri/rest/v1/user/resource/ID/whetherLike".replace("ID", String.valueOf(mCurrentId));
        // Called with false it only sets the icon; with true it reads the server state and sends
        // the opposite, so the toggle follows the server and not the icon on screen.
        HttpManager2.getInstance().doGetRequest(mUrl, null, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.data);
                    // getInt throws when "whetherLike" is missing, and the catch then leaves the
                    // icon and count unchanged.
                    int whetherLike = jsonObject.getInt("whetherLike");
                    // Example: with isUpDate true and whetherLike 0, the icon is set to unliked
                    // and likeGoods is sent; on success the icon turns pressed and a shown count
                    // of 5 becomes 6.
                    if (whetherLike == 0) {
                        mSurportImg.setImageResource(R.drawable.btn_support);
                        if (isUpDate) {
                            likeGoods();// 上报
                        }
                    } else {
                        mSurportImg.setImageResource(R.drawable.btn_support_pre);
                        if (isUpDate) {
                            unLikeGoods();// 上报
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int errorcode, String errormsg) {

            }
        });
    }

    /**
     * 取消点赞
     */
    public void unLikeGoods() {
        // DELETE
        mUrl = "juri/rest/v1/user/likes";
        mParams = new HashMap<>();
        // The DELETE body holds an array with the single id, e.g. {"resourceIds": [57]}.
        mParams.put("resourceIds", new int[]{mCurrentId});
        HttpManager2.getInstance().doDeleteRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo responseInfo) {
                mSurportImg.setImageResource(R.drawable.btn_support);
                // The new count is worked out from the number already shown, e.g. "6" becomes "5",
                // rather than read back from the server; it relies on ivaliateView having written
                // a plain integer there.
                String likeNum = mLikeNumTv.getText().toString();
                int likeCount = Integer.valueOf(likeNum) - 1;
                mLikeNumTv.setText(String.valueOf(likeCount));
            }

            @Override
            public void failed(int errorcode, String errormsg) {

            }
        });
    }

    /**
     * 会员点赞
     */
    public void likeGoods() {
        // POST
        mUrl = "juri/rest/v1/user/like";
        mParams = new HashMap<>();
        // Sent as a JSON body with the single resourceId.
        mParams.put("resourceId", mCurrentId);
        HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo responseInfo) {
                mSurportImg.setImageResource(R.drawable.btn_support_pre);
                // Works like unLikeGoods but adds one, so a shown "5" becomes "6".
                String likeNum = mLikeNumTv.getText().toString();
                int likeCount = Integer.valueOf(likeNum) + 1;
                mLikeNumTv.setText(String.valueOf(likeCount));
            }

            @Override
            public void failed(int errorcode, String errormsg) {

            }
        });
    }

    /**
     * 加载UI
     */
    private void ivaliateView(GoodsDetailsInfo.DetailEntity detailEntity) {
        // Storing the type here is what get3DMakerSourceUrl later uses to pick the design mode and
        // platform.
        mCurrentType = mGoodsInfo.getType();
        mGoodsName.setText(detailEntity.getTitle());// 商品名称
        mGoodsDescTv.setText(detailEntity.getDescription());// 商品描述
        ImageLoaderUtils.displayImage(detailEntity.getAuthor().getAvatar(),
                mHeadImg, ImageLoaderUtils.getRoundedBitmapDisplayer(R.drawable.pic_headsculpture, 40));
        mHeadNameTv.setText(detailEntity.getAuthor().getName());
        StringBuffer sb = new StringBuffer();
        // An empty format is shown as "assetbundle".
        String type = detailEntity.getFormat();
        if (TextUtils.isEmpty(type)) {
            type = "assetbundle";
        }
        // Builds one info line of "label：value" pairs, each followed by two tabs except the final
        // view count.
        sb.append(getString(R.string.dl_resource_format)).append("：").append(type).append("\t\t");
        // Type 1 items get no design entry, so get3DMakerSourceUrl is reached only from the other
        // types.
        if (mCurrentType == 1) {
            mLookTv.setVisibility(View.GONE);
        } else {
            mLookTv.setVisibility(View.VISIBLE);
        }

        // Every detail type other than 2 is shown as a video: the player replaces the banner and
        // the resolution is added when present.
        if (detailEntity.getType() != 2) {
            // Lets onResume show the play button again after playback was stopped in onPause.
            isPlayVideo = true;
            String resolution = detailEntity.getResolution();
            if (!TextUtils.isEmpty(resolution)) {
                sb.append(getString(R.string.dl_resource_resolution)).append("：").append(resolution);
            }
            sb.append("\t\t");
            mExoPlayerView.setVisibility(View.VISIBLE);
            mImgBanner.setVisibility(View.GONE);
            mPlayBtn.setVisibility(View.VISIBLE);
            // The preview video address wins, and the preview url is the fallback; with either
            // present the video starts at once and the play button is hidden, otherwise the button
            // stays visible.
            mPlayUrl = TextUtils.isEmpty(detailEntity.getPreviewVideoUrl()) ? detailEntity.getPreviewUrl() : detailEntity.getPreviewVideoUrl();
            if (!TextUtils.isEmpty(mPlayUrl)) {
                mPlayBtn.setVisibility(View.GONE);
                VideoPlayManager.getInstance().playVideo(Uri.parse(mPlayUrl));
            }
        }

        long size = detailEntity.getSize();
        sb.append(getString(R.string.dl_resource_size)).append("：").append(FileUtils.getFileSize(size)).append("\t\t");
        // Type 2 items list face and point counts, add the wiring label only for codes 1 to 4 in
        // mWringTypeMap, and show image previews instead of a video.
        if (detailEntity.getType() == 2) {
            sb.append(getString(R.string.dl_resource_face_number)).append("：").append(detailEntity.getFacesNumber()).append("\t\t");
            sb.append(getString(R.string.dl_resource_point_number)).append("：").append(detailEntity.getPointNumber()).append("\t\t");
            if (!TextUtils.isEmpty(mWringTypeMap.get(detailEntity.getModelWiringType()))) {
                sb.append(getString(R.string.dl_resource_wiring_type)).append("：").append(mWringTypeMap.get(detailEntity.getModelWiringType())).append("\t\t");
            }
            showBannerView(detailEntity.getPreviewImages());
        }
        sb.append(getString(R.string.dl_view_counts)).append("：").append(detailEntity.getViews());
        mGoodsFormatTv.setText(sb.toString());

        mLikeNumTv.setText(String.valueOf(detailEntity.getLikes()));

        // License codes 1, 2 and 3 map to their own notices, and any other code shows the
        // share-only notice.
        if (detailEntity.getLicenseType() == 1) {
            mHeadDescTv.setText(getString(R.string.dl_copy_right_forbidden_all));
        } else if (detailEntity.getLicenseType() == 2) {
            mHeadDescTv.setText(getString(R.string.dl_copy_right_forbidden_trade));
        } else if (detailEntity.getLicenseType() == 3) {
            mHeadDescTv.setText(getString(R.string.dl_copy_right_allow_all));
        } else {
            mHeadDescTv.setText(getString(R.string.dl_copy_right_share_only));
        }
        // The inner price is divided by 100 before formatting, e.g. 1250 becomes 12.5.
        mBelnetiaMoneyTv.setText(MoneyUtils.getMoney(detailEntity.getInnerPrice() / 100d));
        if (isOwn) {
            // INVISIBLE keeps the cart button's space in the layout, and the buy button becomes a
            // disabled, right-aligned "owned" label with no background.
            mAddCartView.setVisibility(View.INVISIBLE);
            mBuyNowView.setVisibility(View.VISIBLE);
            mBuyNowView.setBackgroundResource(0);
            mBuyNowView.setText(getString(R.string.dl_already_owned));
            mBuyNowView.setEnabled(false);
            mBuyNowView.setTextColor(Color.BLUE);
            mBuyNowView.setGravity(Gravity.RIGHT);
        } else {
            mAddCartView.setVisibility(View.VISIBLE);
            mBuyNowView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches the top area to the image banner; the visibility changes happen even when the list
     * is empty, and the method then returns with no pages.
     */
    private void showBannerView(List<GoodsDetailsInfo.DetailEntity.PreviewImagesEntity> list) {
        mImgBanner.setVisibility(View.VISIBLE);
        mExoPlayerView.setVisibility(View.GONE);
        mPlayBtn.setVisibility(View.GONE);
        if (list == null || list.size() == 0) return;
        // The built-in indicator is hidden because mImgNumTv shows the position as a counter.
        mImgBanner.setIndicatorVisible(false);
        for (int i = 0; i < list.size(); i++) {
            GoodsDetailsInfo.DetailEntity.PreviewImagesEntity entity = list.get(i);
            // Addresses are appended to mBannerUrl, whose size is the total shown in the counter.
            mBannerUrl.add(entity.getUrl());
        }
        // The counter starts at the first page, e.g. three images give "1/3".
        mImgNumTv.setText("1/" + mBannerUrl.size());
        mImgBanner.setPages(mBannerUrl, new MZHolderCreator<BannerViewHolder>() {
            @Override
            public BannerViewHolder createViewHolder() {
                return new BannerViewHolder();
            }
        });
        mImgBanner.addPageChangeLisnter(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pages are counted from zero, so position is raised by one before display, e.g.
                // position 1 of 3 gives "2/3".
                mImgNumTv.setText((position += 1) + "/" + mBannerUrl.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 视频播放初始化
        VideoPlayManager.getInstance().initPlayer(mContext, mExoPlayerView, mProgressBar);
        VideoPlayManager.getInstance().setUseController(false);
        // Playback was stopped in onPause, so the play button is shown to let the user restart the
        // video by hand.
        if (isPlayVideo) {// 播放视频
            mPlayBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops before releasing, so the player is idle when its resources are freed.
        VideoPlayManager.getInstance().stop();
        VideoPlayManager.getInstance().release();
    }
}
