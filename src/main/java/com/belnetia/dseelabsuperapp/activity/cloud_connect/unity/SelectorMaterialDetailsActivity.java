/*
 * Shows the details of one cloud resource, picked by the "id" intent extra, and lets the user pick
 * it as a material for the Unity maker. initData styles the screen from UnityPresentHelper's
 * current style and starts three requests: bought status, download URL and like state. The
 * bought-status callback then starts the details request, and its answer fills the text, price,
 * licence and either a video preview or an image banner. Every request method writes the shared
 * mUrl and mParams fields before calling HttpManager2. onResume binds the shared video player and
 * onPause releases it.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.unity;

import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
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
import com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.help.UnityPresentHelper;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.model.MaterialsBean;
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
import com.belnetia.dseelabsuperapp.widget.BaseTitle;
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

public class SelectorMaterialDetailsActivity extends BaseActivity {
    private BaseTitle mBaseTitle;
    private TextView mGoodsName;//物品名称
    private RelativeLayout mTopLayout;
    private LinearLayout mSurportLayout;
    private ImageView mSurportImg;//点赞
    private TextView mLikeNumTv;
    private TextView mGoodsDescTv;//物品描述
    private TextView mGoodsFormatTv;//资源格式
    private ImageView mHeadImg;//头像
    private TextView mHeadNameTv;//头像名称
    private TextView mHeadDescTv;//作者描述
    private MZBannerView mImgBanner;//图片视图
    private TextView mImgNumTv;//图片个数
    /**
     * Resource id from the "id" intent extra, or -1 when the extra is missing. It is put into
     * every request URL.
     */
    private int mCurrentId;
    private TextView mBelnetiaMoneyTv;
    private TextView mBelnetiaStatusTv;

    /**
     * Only showBannerView adds to this list. Its size is the total in the "n/total" image counter.
     */
    private ArrayList<String> mBannerUrl=new ArrayList<>();//上面的轮播图片地址
    /**
     * Maps model wiring type codes 1 to 4 to display strings, filled in initData. ivaliateView
     * leaves the wiring line out for any code not in this map.
     */
    private HashMap<Integer,String> mWringTypeMap=new HashMap<>();
    /**
     * Download address from get3DMakerSourceUrl. It stays null until that request answers, and the
     * right title button will not go on while it is empty.
     */
    private String mCurrentUrl;
    /**
     * Set from the bought-status answer. Here it only chooses the owned or not-owned text.
     */
    private boolean isOwn;//是否拥有
    private GoodsInfo mGoodsInfo;
    private SimpleExoPlayerView mExoPlayerView;
    private ProgressBar mProgressBar;
    private ImageButton mPlayBtn;

    public SelectorMaterialDetailsActivity() {
    }

    /**
     * Preview video address chosen in ivaliateView. The play button shows a toast instead of
     * playing while this is empty.
     */
    private String mPlayUrl;
    /**
     * Becomes true once details of a resource with type other than 2 arrive. onResume uses it to
     * show the play button again, because onPause releases the player.
     */
    private boolean isPlayVideo = false;

    @Override
    public void initView() {
        setContentView(R.layout.unity_selector_material_details_view);
        mBaseTitle = (BaseTitle) findViewById(R.id.baseTitle);
        mImgBanner = (MZBannerView)findViewById(R.id.imgBanner);
        mImgNumTv = (TextView) findViewById(R.id.imgNumTv);
        mTopLayout = (RelativeLayout) findViewById(R.id.topLayout);
        mGoodsName = (TextView) findViewById(R.id.goodsName);
        mGoodsFormatTv= (TextView) findViewById(R.id.goodsDescGroup);
        mSurportImg= (ImageView) findViewById(R.id.surportImg);
        mSurportLayout= (LinearLayout) findViewById(R.id.surportLayout);
        mGoodsDescTv= (TextView) findViewById(R.id.goodsDescTv);
        mHeadImg= (ImageView) findViewById(R.id.headImg);
        mHeadNameTv= (TextView) findViewById(R.id.headNameTv);
        mHeadDescTv= (TextView) findViewById(R.id.headDescTv);
        mImgBanner= (MZBannerView) findViewById(R.id.imgBanner);
        mImgNumTv= (TextView) findViewById(R.id.imgNumTv);
        mTopLayout= (RelativeLayout) findViewById(R.id.topLayout);
        mGoodsName= (TextView) findViewById(R.id.goodsName);
        mSurportImg= (ImageView) findViewById(R.id.surportImg);
        mLikeNumTv= (TextView) findViewById(R.id.likeNumTv);
        mSurportLayout= (LinearLayout) findViewById(R.id.surportLayout);
        mGoodsDescTv= (TextView) findViewById(R.id.goodsDescTv);
        mHeadImg= (ImageView) findViewById(R.id.headImg);
        mHeadNameTv= (TextView) findViewById(R.id.headNameTv);
        mHeadDescTv= (TextView) findViewById(R.id.headDescTv);
        mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
        mExoPlayerView= (SimpleExoPlayerView) findViewById(R.id.exoView);
        mPlayBtn= (ImageButton) findViewById(R.id.playBtn);

        mBelnetiaMoneyTv = (TextView) findViewById(R.id.belnetiaMoneyTv);
        mBelnetiaStatusTv = (TextView) findViewById(R.id.belnetiaStatusTv);

    }

    @Override
    public void initData() {
        // The title's parent is painted so the whole page matches the title style.
        ViewGroup parent = (ViewGroup) mBaseTitle.getParent();
        mBaseTitle.setStyle(UnityPresentHelper.getInstance().getCurrentStyle());
        // Style 0 gets a black page with the white video frame; any other style value gets the
        // white page and the plain frame.
        if (UnityPresentHelper.getInstance().getCurrentStyle()==0){
            setStatusBarColor(Color.BLACK);
            parent.setBackgroundColor(Color.BLACK);
            findViewById(R.id.videoBg).setBackgroundResource(R.drawable.video_circle_white_bg);
        }else {
            setStatusBarColor(Color.WHITE);
            parent.setBackgroundColor(Color.WHITE);
            findViewById(R.id.videoBg).setBackgroundResource(R.drawable.video_circle_bg);
        }

        // With no extra the id is -1, and the requests below then ask for resource -1.
        mCurrentId = getIntent().getIntExtra("id",-1);
        mWringTypeMap.put(1,getString(R.string.dl_wiring_type_triangle)); //三角面
        mWringTypeMap.put(2,getString(R.string.dl_wiring_type_quadrilateral));//四边形面
        mWringTypeMap.put(3,getString(R.string.dl_wiring_type_polygon));//多边形面
        mWringTypeMap.put(4,getString(R.string.dl_wiring_type_triangle_or_quadrilateral));//三角+四边形面

        // Posting defers the resize until after layout, when the decor view has a width. The top
        // area becomes square, e.g. a 1080 px wide window gives a 1080 x 1080 area.
        mBaseTitle.post(new Runnable() {
            @Override
            public void run() {
                int width = mContext.getWindow().getDecorView().getWidth();
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,width);
                mTopLayout.setLayoutParams(lp);
            }
        });

        mBaseTitle.setOnTitleClickListener(new BaseTitle.OnTitleClickListener() {
            @Override
            public void onRightListener(View viewRight) {
                // Guards against tapping before the download URL request has answered, or after it
                // failed or returned no urls.
                if(TextUtils.isEmpty(mCurrentUrl)){
                    ToastUtil.show(getString(R.string.dl_fetch_resource_error));
                    return;
                }
                // Clearing first means exactly one material is handed over. It is serialized as a
                // one-element JSON array together with the current type and id.
                mAreadySelectorInfo.clear();
                mAreadySelectorInfo.add(new MaterialsBean(UnityPresentHelper.getInstance().getCurrentType(),mCurrentId,mCurrentUrl));
                UnityPresentHelper.getInstance().setSelectorMaterials(new Gson().toJson(mAreadySelectorInfo));
                UnityPresentHelper.getInstance().startUnityMaker((BaseActivity)mContext,true);

            }
        });

        mPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(mPlayUrl)){
                    ToastUtil.show(getString(R.string.dl_invalid_url));
                    return;
                }
                // The button is hidden for as long as the video plays.
                mPlayBtn.setVisibility(View.GONE);
                VideoPlayManager.getInstance().playVideo(Uri.parse(mPlayUrl));
            }
        });

        mSurportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing true makes the like-state answer trigger a toggle. The tap acts on the
                // state the server reports, not on the icon shown.
                whetherLikeRequest(true);
            }
        });
        // chackCanBuy starts the details request from its own callbacks. The details screen
        // therefore fills in after the bought-status call answers, whether it succeeds or fails.
        chackCanBuy();
        // These two requests do not depend on the bought-status chain and run alongside it.
        get3DMakerSourceUrl();
        whetherLikeRequest(false);


    }

    private void get3DMakerSourceUrl() {
        // The ID placeholder takes the resource id, e.g. id 42 gives
        // "juri/rest/v1_1/resource/42/url".
        mUrl = "juri/rest/v1_1/resource/ID/url".replace("ID",String.valueOf(mCurrentId));
        mParams = new HashMap<>();
        // Type 2 asks for the "normal" platform and any other type asks for "android". Type 2 is
        // also the type that ivaliateView shows as an image banner instead of a video.
        if (UnityPresentHelper.getInstance().getCurrentType()==2) {
            mParams.put("platform","normal");

        } else {
            mParams.put("platform","android");

        }
        HttpManager2.getInstance().doGetRequest(mUrl, mParams, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.data);
                    JSONArray jsonArray = jsonObject.optJSONArray("urls");
                    if(jsonArray!=null){
                        // Each entry overwrites mCurrentUrl, so the last url in the array wins.
                        // With no "urls" array it stays as it was.
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject object= (JSONObject) jsonArray.get(i);
                            mCurrentUrl = object.optString("url");
                        }
                    }
                } catch (Exception e) {
                    // A parse error only prints the trace and leaves mCurrentUrl unchanged.
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int errorCode, String msg) {

            }
        });
    }

    /**
     * 获取商品详情
     */
    public void getGoodsDetailsRequest(){
        // This sends mParams as it stands when called, and the other request methods replace that
        // map.
        mUrl = "juri/rest/v1/open/resource/"+mCurrentId;
        HttpManager2.getInstance().doGetRequest(mUrl, mParams, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo response) {

                String jsonStr = response.data;
                if(!TextUtils.isEmpty(jsonStr)){
                    // An empty body or a missing detail skips the update, leaving the screen
                    // unfilled.
                    GoodsDetailsInfo goodsDetailsInfo = new Gson().fromJson(jsonStr,GoodsDetailsInfo.class);
                    if(goodsDetailsInfo!=null&&goodsDetailsInfo.getDetail()!=null){
                        GoodsDetailsInfo.DetailEntity detail = goodsDetailsInfo.getDetail();

                        // The JSON round trip copies every detail field whose JSON name matches a
                        // GoodsInfo field.
                        String json = new Gson().toJson(detail);
                        mGoodsInfo = new Gson().fromJson(json,GoodsInfo.class);
                        mGoodsInfo.setSourceResourceId(mCurrentId);
                        mGoodsInfo.setStatus(1);
                        mGoodsInfo.setInnerPrice(detail.getInnerPrice());//金额单位分
                        // The UI is filled only from a parsed detail, so ivaliateView never sees
                        // null.
                        ivaliateView(detail);
                    }
                }
            }
            @Override
            public void failed(int errorCode, String msg) {
            }
        });
    }

    /**
     * 请求是否点赞
     */
    private void whetherLikeRequest(boolean isNeedTriggerListener) {
        // The like state needs no query parameters, so null is sent.
        mUrl = "juri/rest/v1/user/resource/ID/whetherLike".replace("ID", String.valueOf(mCurrentId));
        HttpManager2.getInstance().doGetRequest(mUrl, null,new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo response) {
                try {
                    JSONObject jsonObject=new JSONObject(response.data);
                    // getInt throws when "whetherLike" is missing. The catch below then leaves the
                    // icon unchanged and sends no toggle.
                    int whetherLike=jsonObject.getInt("whetherLike");
                    // 0 means not liked yet: show the plain icon and, for a tap, send a like. Any
                    // other value means liked: show the pressed icon and, for a tap, send an
                    // unlike.
                    if(whetherLike==0){
                        mSurportImg.setImageResource(R.drawable.btn_support);
                        if(isNeedTriggerListener){
                            likeGoods();
                        }
                    }else {
                        mSurportImg.setImageResource(R.drawable.btn_support_pre);
                        if(isNeedTriggerListener){
                            unLikeGoods();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void failed(int errorCode, String msg) {
            }
        });
    }

    /**
     * 取消点赞
     */
    public void unLikeGoods() {
        mUrl = "juri/rest/v1/user/likes";
        mParams = new HashMap<String, Object>();
        // The body carries an array with this single id, sent as JSON in a DELETE request.
        mParams.put("resourceIds",new int[]{mCurrentId});
        HttpManager2.getInstance().doDeleteRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo response) {
                mSurportImg.setImageResource(R.drawable.btn_support);
                // The new count is worked out from the shown text, e.g. "12" becomes 11. The text
                // must hold an integer, which ivaliateView sets from getLikes.
                int likeCount = Integer.valueOf(mLikeNumTv.getText().toString())-1;
                mLikeNumTv.setText(String.valueOf(likeCount));
            }
            @Override
            public void failed(int errorCode, String msg) {
            }
        });
    }

    /**
     * 点赞
     */
    public void likeGoods() {
        mUrl= "juri/rest/v1/user/like";
        mParams=new HashMap<String, Object>();
        // The like request takes a single resourceId, not an array.
        mParams.put("resourceId",mCurrentId);
        HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo response) {
                mSurportImg.setImageResource(R.drawable.btn_support_pre);
                // Same derivation as the unlike path, but adding one, e.g. "12" becomes 13.
                int likeCount = Integer.valueOf(mLikeNumTv.getText().toString())+1;
                mLikeNumTv.setText(String.valueOf(likeCount));
            }
            @Override
            public void failed(int errorCode, String msg) {
            }
        });
    }

    /**
     * 判断是否可以购买
     * | 购买状态(0-未拥有，1-已拥有)
     */
    public void chackCanBuy() {
        mUrl= "juri/rest/v1/resources/boughtStatus";
        mParams = new HashMap<>();
        // The bought status is asked for this single id.
        mParams.put("ids",mCurrentId);
        HttpManager2.getInstance().doGetRequest(mUrl, mParams, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.data);
                    JSONArray jsonArray = jsonObject.optJSONArray("resources");
                    // Only an answer with exactly one entry is used. Any other length leaves the
                    // status text as it was.
                    if(jsonArray!=null&&jsonArray.length()==1){
                        JSONObject object = jsonArray.optJSONObject(0);
                        // optInt gives 0 when the key is missing, so a missing status counts as
                        // not owned.
                        int boughtStatus = object.optInt("boughtStatus");
                        isOwn = boughtStatus ==1;
                        if(isOwn){
                            mBelnetiaStatusTv.setText(getString(R.string.dl_already_owned));
                        }else{
                            mBelnetiaStatusTv.setText(getString(R.string.dl_not_owned));
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs even when parsing failed above; a failed request loads the details too.
                getGoodsDetailsRequest();
            }
            @Override
            public void failed(int errorCode, String msg) {
                getGoodsDetailsRequest();
            }
        });
    }



    private void ivaliateView(GoodsDetailsInfo.DetailEntity detailEntity) {
        // The same title fills both the title bar and the name field.
        mBaseTitle.setTitle(detailEntity.getTitle());//标题
        //名字
        mGoodsName.setText(detailEntity.getTitle());
        mGoodsDescTv.setText(detailEntity.getDescription());//描述
        //头像
        ImageLoaderUtils.displayImage(detailEntity.getAuthor().getAvatar(), mHeadImg, ImageLoaderUtils.getRoundedBitmapDisplayer(R.drawable.pic_headsculpture, 40));
        mHeadNameTv.setText(detailEntity.getAuthor().getName());
        StringBuffer sb=new StringBuffer();//拼接
        String format = detailEntity.getFormat();
        // An empty format is shown as "assetbundle".
        if(TextUtils.isEmpty(format)){
            format = "assetbundle";
        }
        // Each field is its label, a full-width colon and its value, followed by two tabs as
        // separator.
        sb.append(getString(R.string.dl_resource_format)).append("：").append(format).append("\t\t");

        // Any type other than 2 is shown as a video: the resolution is added if present, the
        // player is shown and the banner is hidden.
        if(detailEntity.getType()!=2){
            isPlayVideo = true;
            String resolution = detailEntity.getResolution();
            if(!TextUtils.isEmpty(resolution)){
                sb.append(getString(R.string.dl_resource_resolution)).append("：").append(resolution);
            }
            sb.append("\t\t");

            mExoPlayerView.setVisibility(View.VISIBLE);
            mImgBanner.setVisibility(View.GONE);
            mPlayBtn.setVisibility(View.VISIBLE);
            // The preview video URL is preferred, with the preview URL as fallback when the video
            // URL is empty.
            mPlayUrl = TextUtils.isEmpty(detailEntity.getPreviewVideoUrl())?detailEntity.getPreviewUrl():detailEntity.getPreviewVideoUrl();
            // With a URL the video plays right away and the button hides. With none the button
            // stays, and tapping it shows the invalid-URL toast.
            if(!TextUtils.isEmpty(mPlayUrl)){
                mPlayBtn.setVisibility(View.GONE);
                VideoPlayManager.getInstance().playVideo(Uri.parse(mPlayUrl));
            }

        }

        long size = detailEntity.getSize();
        sb.append(getString(R.string.dl_resource_size)).append("：").append(FileUtils.getFileSize(size)).append("\t\t");

        // A type 2 resource is a model: it shows face count, point count and wiring type, and uses
        // the image banner.
        if(detailEntity.getType()==2){

            sb.append(getString(R.string.dl_resource_face_number)).append("：").append(detailEntity.getFacesNumber()).append("\t\t");
            sb.append(getString(R.string.dl_resource_point_number)).append("：").append(detailEntity.getPointNumber()).append("\t\t");

            // An unknown wiring code gets null from the map. TextUtils.isEmpty(null) is true, so
            // that field is left out.
            if(!TextUtils.isEmpty(mWringTypeMap.get(detailEntity.getModelWiringType()))){
                sb.append(getString(R.string.dl_resource_wiring_type)).append("：").append(mWringTypeMap.get(detailEntity.getModelWiringType())).append("\t\t");
            }
            showBannerView(detailEntity.getPreviewImages());
        }
        //浏览次数
        sb.append(getString(R.string.dl_view_counts)).append("：").append(detailEntity.getViews());
        mGoodsFormatTv.setText(sb.toString());
        mLikeNumTv.setText(String.valueOf(detailEntity.getLikes()));
        //版权说明
        if(detailEntity.getLicenseType()==1){
            mHeadDescTv.setText(getString(R.string.dl_copy_right_forbidden_all));
        }else if(detailEntity.getLicenseType()==2){
            mHeadDescTv.setText(getString(R.string.dl_copy_right_forbidden_trade));
        }else if(detailEntity.getLicenseType()==3){
            mHeadDescTv.setText(getString(R.string.dl_copy_right_allow_all));
        }else{
            mHeadDescTv.setText(getString(R.string.dl_copy_right_share_only));//仅共享
        }
        // The price is in cents. 0 shows as free; otherwise it is divided by 100.0, e.g. 1250
        // becomes 12.5 before MoneyUtils formats it.
        if(detailEntity.getInnerPrice()==0){
            mBelnetiaMoneyTv.setText(getString(R.string.dl_free));
        }else{
            mBelnetiaMoneyTv.setText(MoneyUtils.getMoney(detailEntity.getInnerPrice()/100.0));
        }
    }

    private void showBannerView(List<GoodsDetailsInfo.DetailEntity.PreviewImagesEntity> previewImages) {
        // The video views are hidden even when there are no images, which leaves an empty banner
        // showing.
        mImgBanner.setVisibility(View.VISIBLE);
        mExoPlayerView.setVisibility(View.GONE);
        mPlayBtn.setVisibility(View.GONE);
        if(previewImages==null||previewImages.size()==0){
            return;
        }
        // The page indicator is hidden because mImgNumTv shows the position as text.
        mImgBanner.setIndicatorVisible(false);
        for(int i=0;i<previewImages.size();i++){
            GoodsDetailsInfo.DetailEntity.PreviewImagesEntity imgEntity = previewImages.get(i);
            mBannerUrl.add(imgEntity.getUrl());
        }
        // The counter starts at the first page, e.g. three images give "1/3".
        mImgNumTv.setText("1/"+mBannerUrl.size());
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
                // position starts at 0, so the third of three pages shows "3/3".
                mImgNumTv.setText((position+1)+"/"+mBannerUrl.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player is bound again on every resume, because onPause releases it. The built-in
        // controller is turned off and the playBtn is used instead.
        VideoPlayManager.getInstance().initPlayer(mContext,mExoPlayerView,mProgressBar);
        VideoPlayManager.getInstance().setUseController(false);
        // Playback stopped in onPause, so the play button comes back and a tap restarts the
        // preview.
        if(isPlayVideo){
            mPlayBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping before releasing frees the shared player whenever the screen leaves the
        // foreground.
        VideoPlayManager.getInstance().stop();
        VideoPlayManager.getInstance().release();
    }

    /**
     * Used by the right title button, which clears it before each add, so it holds at most one
     * bean when serialized.
     */
    private List<MaterialsBean> mAreadySelectorInfo =new ArrayList<>();//已选择列表信息
}
