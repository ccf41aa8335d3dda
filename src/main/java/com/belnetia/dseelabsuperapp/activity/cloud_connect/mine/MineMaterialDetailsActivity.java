/*
 * Shows one of the user's own resources, fetched by the "id" extra, and lets the user preview,
 * like or delete it. initView binds the views; initData wires the listeners and starts the first
 * detail request. Each detail response is parsed into a DetailEntity, and ivaliateView fills the
 * text. It then picks a video preview (any type other than 2) or an image banner (type 2). A like
 * posts and then fetches the details again; a delete goes through the popup and a confirm dialog,
 * sends a DELETE and finishes. The shared VideoPlayManager player is set up in onResume and
 * stopped and released in onPause, so playback works only between those calls.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.mine;

import android.net.Uri;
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
import com.belnetia.dseelabsuperapp.activity.cloud_connect.store.ShoppingCartActivity;
import com.belnetia.dseelabsuperapp.dialog.TipsDialogFragment;
import com.belnetia.dseelabsuperapp.manager.VideoPlayManager;
import com.belnetia.dseelabsuperapp.model.result.GoodsDetailsInfo;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.RequestType;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.utils.FileUtils;
import com.belnetia.dseelabsuperapp.utils.ImageLoaderUtils;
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

public class MineMaterialDetailsActivity extends BaseActivity {
    private RelativeLayout mTopLayout;
    private ImageButton mBackBtn, mShoppingBtn,mMoreBtn, mPlayBtn;
    private SimpleExoPlayerView mExoPlayerView;
    private MZBannerView mImgBanner;
    private TextView mImgNumTv;
    private ProgressBar mProgressBar;

    private TextView mGoodsName, mGoodsDescTv,mHeadNameTv,mHeadDescTv, mGoodsFormatTv, mBelnetiaMoneyTv,mLikeNumTv;
    private ImageView mHeadImg;
    private LinearLayout mSurportLayout;

    private ArrayList<String> mBannerUrl = new ArrayList<>();
    private String mPlayUrl;//视频播放的url

    /**
     * Resource id taken from the "id" extra, or -1 when it is missing; it is used by the GET and
     * DELETE URLs and the like body.
     */
    private int mCurrentId;

    /**
     * Maps wiring-type codes 1 to 4 to their labels; any other code gives null, and the wiring
     * entry is then left out of the format line.
     */
    private HashMap<Integer, String> mWringTypeMap = new HashMap<>();
    /**
     * Set to true for playable types and false for models by ivaliateView; onResume reads it to
     * show the play button again.
     */
    private boolean isPlayVideo = false;   //是否播放视频

    @Override
    public void initView() {
        setContentView(R.layout.home_store_details_view);

        mBackBtn = this.findViewById(R.id.backBtn);
        mMoreBtn = this.findViewById(R.id.moreBtn);
        mImgBanner = this.findViewById(R.id.imgBanner);
        mImgNumTv = this.findViewById(R.id.imgNumTv);
        mTopLayout = this.findViewById(R.id.topLayout);
        mGoodsName = this.findViewById(R.id.goodsName);
        mGoodsFormatTv = this.findViewById(R.id.goodsDescGroup);
        mSurportLayout = this.findViewById(R.id.surportLayout);
        mGoodsDescTv = this.findViewById(R.id.goodsDescTv);
        mHeadImg = this.findViewById(R.id.headImg);
        mHeadNameTv = this.findViewById(R.id.headNameTv);
        mHeadDescTv = this.findViewById(R.id.headDescTv);
        mBelnetiaMoneyTv = this.findViewById(R.id.belnetiaMoneyTv);
        mImgBanner = this.findViewById(R.id.imgBanner);
        mBackBtn = this.findViewById(R.id.backBtn);
        mMoreBtn = this.findViewById(R.id.moreBtn);
        mImgNumTv = this.findViewById(R.id.imgNumTv);
        mTopLayout = this.findViewById(R.id.topLayout);
        mGoodsName = this.findViewById(R.id.goodsName);
        mLikeNumTv = this.findViewById(R.id.likeNumTv);
        mSurportLayout = this.findViewById(R.id.surportLayout);
        mGoodsDescTv = this.findViewById(R.id.goodsDescTv);
        mHeadImg = this.findViewById(R.id.headImg);
        mHeadNameTv = this.findViewById(R.id.headNameTv);
        mHeadDescTv = this.findViewById(R.id.headDescTv);
        mBelnetiaMoneyTv = this.findViewById(R.id.belnetiaMoneyTv);
        mProgressBar = this.findViewById(R.id.progressBar);
        mExoPlayerView = this.findViewById(R.id.exoView);
        mPlayBtn = this.findViewById(R.id.playBtn);
        mShoppingBtn = this.findViewById(R.id.shoppingBtn);

    }

    @Override
    public void initData() {
        //隐藏收藏、已购买等布局
        mCurrentId = this.getIntent().getIntExtra("id", -1);
        this.findViewById(R.id.likeLookLayout).setVisibility(View.GONE);
        mShoppingBtn.setVisibility(View.GONE);
        this.findViewById(R.id.buyLayout).setVisibility(View.GONE);

        // Keys are the values compared with getModelWiringType in ivaliateView.
        mWringTypeMap.put(1, getString(R.string.dl_wiring_type_triangle));
        mWringTypeMap.put(2, getString(R.string.dl_wiring_type_quadrilateral));
        mWringTypeMap.put(3, getString(R.string.dl_wiring_type_polygon));
        mWringTypeMap.put(4, getString(R.string.dl_wiring_type_triangle_or_quadrilateral));

        // Posted so it runs after the first layout, when the decor view has a real width; before
        // layout getWidth returns 0. It makes the top area square, e.g. 1080 px wide gives
        // 1080x1080.
        mBackBtn.post(new Runnable() {
            @Override
            public void run() {
                int decorWidth = mContext.getWindow().getDecorView().getWidth();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(decorWidth, decorWidth);
                mTopLayout.setLayoutParams(layoutParams);
            }
        });

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no preview URL yet, the tap only re-fetches the details, which may now
                // carry the URL; the user taps again to play.
                if (TextUtils.isEmpty(mPlayUrl)) {
                    ToastUtil.show(getString(R.string.dl_preview_video_generating));
                    getGoodsDetailsRequest();
                    return;
                }
                mPlayBtn.setVisibility(View.GONE);
                VideoPlayManager.getInstance().playVideo(Uri.parse(mPlayUrl));
            }
        });

        mMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until the posted runnable runs on a later turn of the
                // message queue, so a second tap queued before then cannot open a second popup.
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
            public void onClick(View v) {
                startActivitys(ShoppingCartActivity.class, null);
            }
        });

        //点赞
        mSurportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                likeGoods();
            }
        });
        getGoodsDetailsRequest();

    }

    /**
     * Popup anchored below mMoreBtn; focusable and outside-cancel, so a tap outside closes it. Its
     * report row is the way into deletion.
     */
    private void reportPopView() {
        final CustomPopupWindow popupWindow = new CustomPopupWindow.Builder()
                .setContext(this)
                .setContentView(R.layout.store_delete_pop_view)
                .setwidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setheight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFouse(true)
                .setOutSideCancel(true)
                .builder()
                .showAsLaction(mMoreBtn, Gravity.BOTTOM, 0, 0);
        LinearLayout reportLayout = popupWindow.getItemView(R.id.reportLayout);
        reportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                deleteMaterial();
            }
        });
    }

    private void deleteMaterial() {
        // Arguments are the message, the cancel label and the confirm label, in that order.
        final TipsDialogFragment dialogFragment = new TipsDialogFragment(getString(R.string.dl_delete_item_confirm), getString(R.string.dl_cancel), getString(R.string.dl_confirm));
        dialogFragment.showDialog(mContext);

        dialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
            @Override
            public void onCancel() {
                dialogFragment.dismiss();
            }

            @Override
            public void onOk() {
                dialogFragment.dismiss();
                // DELETE goes to the same URL as the detail GET. On success the screen finishes;
                // on failure it stays open with no message. The list tab reloads on resume, so the
                // removed item drops out.
                mUrl = "juri/rest/v1/user/resource/" + mCurrentId;
                HttpManager2.getInstance().doDeleteRequest(mUrl, null, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
                    @Override
                    public void failed(int code, String message) {

                    }

                    @Override
                    public void successful(ResponseInfo info) {
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Builds the URL from mCurrentId and sends the inherited mParams. Empty data or a null parse
     * leaves the views as they are. Called from initData, from the play button when no URL is
     * known, and after a like.
     */
    public void getGoodsDetailsRequest() {
        mUrl = "juri/rest/v1/user/resource/" + mCurrentId;
        HttpManager2.getInstance().doGetRequest(mUrl, mParams, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void failed(int code, String message) {
            }

            @Override
            public void successful(ResponseInfo info) {
                String data = info.data;
                if (!TextUtils.isEmpty(data)) {
                    Gson gson = new Gson();
                    GoodsDetailsInfo.DetailEntity goodsDetailsInfo = gson.fromJson(data, GoodsDetailsInfo.DetailEntity.class);
                    if (goodsDetailsInfo != null) {
                        ivaliateView(goodsDetailsInfo);
                    }
                }

            }
        });
    }

    public void likeGoods() {
        // Posts the resource id; on success it fetches the details again so the like count
        // refreshes, and the URL check in ivaliateView keeps the video from restarting.
        mUrl = "juri/rest/v1/user/like";
        mParams = new HashMap<>();
        mParams.put("resourceId", mCurrentId);
        HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void failed(int code, String message) {

            }

            @Override
            public void successful(ResponseInfo info) {
                getGoodsDetailsRequest();
            }
        });
    }

    /**
     * Fills every field from one DetailEntity and builds the single format line. For example, a
     * type 1 item with format "mp4" and resolution "1920x1080" gives "format label：mp4, tabs,
     * resolution label：1920x1080, tabs, tabs, size label：size, tabs, views label：N". A type 2 item
     * instead adds faces, points and wiring before the view count.
     */
    private void ivaliateView(GoodsDetailsInfo.DetailEntity goodsDetailsInfo) {
        mGoodsName.setText(goodsDetailsInfo.getTitle());
        mGoodsDescTv.setText(goodsDetailsInfo.getDescription());
        // Needs a non-null author. The avatar is drawn rounded with radius 40, and
        // pic_headsculpture is the placeholder.
        ImageLoaderUtils.displayImage(goodsDetailsInfo.getAuthor().getAvatar(), mHeadImg, ImageLoaderUtils.getRoundedBitmapDisplayer(R.drawable.pic_headsculpture, 40));
        mHeadNameTv.setText(goodsDetailsInfo.getAuthor().getName());

        StringBuffer format = new StringBuffer();

        String detailsFormat = goodsDetailsInfo.getFormat();
        if (TextUtils.isEmpty(detailsFormat)) {
            // An empty format is shown as "assetbundle".
            detailsFormat = "assetbundle";
        }
        format.append(getString(R.string.dl_resource_format)).append("：").append(detailsFormat).append("\t\t");

        if (goodsDetailsInfo.getType() != 2) {//非模型
            isPlayVideo = true;

            // Resolution is skipped when empty, but the tab pair after it is still added.
            String resolution = goodsDetailsInfo.getResolution();
            if (!TextUtils.isEmpty(resolution)) {
                format.append(getString(R.string.dl_resource_resolution)).append("：").append(resolution);
            }
            format.append("\t\t");

            // Keeps the URL shown before, so it can be compared once the new one is chosen. The
            // preview video URL wins; previewUrl is the fallback when it is empty.
            String shownUrl = mPlayUrl;
            if (TextUtils.isEmpty(goodsDetailsInfo.getPreviewVideoUrl())) {
                mPlayUrl = goodsDetailsInfo.getPreviewUrl();
            } else {
                mPlayUrl = goodsDetailsInfo.getPreviewVideoUrl();
            }

            // Details fetched again (after a like) leave the video already shown playing.
            if (shownUrl == null || !shownUrl.equals(mPlayUrl)) {
                showVideoView();
            }
        }

        long size = goodsDetailsInfo.getSize();
        format.append(getString(R.string.dl_resource_size)).append("：").append(FileUtils.getFileSize(size)).append("\t\t");

        // Hidden by default and shown only for type 5, so the delete popup is reachable only for
        // that type.
        mMoreBtn.setVisibility(View.INVISIBLE);

        if (goodsDetailsInfo.getType() == 2) {//模型
            isPlayVideo = false;

            int facesCount = goodsDetailsInfo.getFacesNumber();
            format.append(getString(R.string.dl_resource_face_number)).append("：").append(facesCount).append("\t\t");

            int pointCount = goodsDetailsInfo.getPointNumber();
            format.append(getString(R.string.dl_resource_point_number)).append("：").append(pointCount).append("\t\t");

            // The int is boxed to an Integer key; codes outside 1 to 4 return null and fail the
            // empty check.
            String wringTypeString = mWringTypeMap.get(goodsDetailsInfo.getModelWiringType());
            if (!TextUtils.isEmpty(wringTypeString)) {
                format.append(getString(R.string.dl_resource_wiring_type)).append("：").append(mWringTypeMap.get(goodsDetailsInfo.getModelWiringType())).append("\t\t");
            }

            showBannerView(goodsDetailsInfo.getPreviewImages());
        } else if (goodsDetailsInfo.getType() == 5) {
            mMoreBtn.setVisibility(View.VISIBLE);
        }

        // View count goes last, with no trailing tabs.
        format.append(getString(R.string.dl_view_counts)).append("：").append(goodsDetailsInfo.getViews());

        mGoodsFormatTv.setText(format.toString());

        mLikeNumTv.setText(String.valueOf(goodsDetailsInfo.getLikes()));

        mHeadDescTv.setVisibility(View.INVISIBLE);
        // License types 1, 2 and 3 each have their own label; any other value, including 0, gets
        // the share-only label.
        if (goodsDetailsInfo.getLicenseType() == 1) {
            mHeadDescTv.setText(getString(R.string.dl_copy_right_forbidden_all));
        }else if (goodsDetailsInfo.getLicenseType() == 2) {
            mHeadDescTv.setText(getString(R.string.dl_copy_right_forbidden_trade));
        }else if (goodsDetailsInfo.getLicenseType() == 3) {
            mHeadDescTv.setText(getString(R.string.dl_copy_right_allow_all));
        }else {
            mHeadDescTv.setText(getString(R.string.dl_copy_right_share_only));
        }

        mBelnetiaMoneyTv.setText(String.valueOf(goodsDetailsInfo.getInnerPrice()));
    }

    //播放视频
    private void showVideoView() {
        // The video view replaces the banner. The play button stays visible only when no URL is
        // known; with a URL, playback starts at once and the button is hidden.
        mExoPlayerView.setVisibility(View.VISIBLE);
        mImgBanner.setVisibility(View.GONE);
        mPlayBtn.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(mPlayUrl)) {
            mPlayBtn.setVisibility(View.GONE);
            VideoPlayManager.getInstance().playVideo(Uri.parse(mPlayUrl));
        }
    }

    //展示轮播图
    private void showBannerView(List<GoodsDetailsInfo.DetailEntity.PreviewImagesEntity> previewImages) {
        // The banner is shown even for an empty list; the early return then keeps the earlier
        // pages and counter.
        mImgBanner.setVisibility(View.VISIBLE);
        mExoPlayerView.setVisibility(View.GONE);
        mPlayBtn.setVisibility(View.GONE);

        if (previewImages == null || previewImages.size() == 0) {
            return;
        }

        mImgBanner.setIndicatorVisible(false);
        // Cleared so that a later fetch replaces the URLs instead of appending them twice.
        mBannerUrl.clear();
        for (int i = 0; i < previewImages.size(); i++) {
            GoodsDetailsInfo.DetailEntity.PreviewImagesEntity previewImagesEntity = previewImages.get(i);
            mBannerUrl.add(previewImagesEntity.getUrl());
        }
        // Counter starts at the first image, e.g. three images show "1/3".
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
                // Position is 0-based, so selecting the third of three pages shows "3/3".
                mImgNumTv.setText(position + 1 + "/" + mBannerUrl.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 初始化播放器
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The player is built again on every resume because onPause releases it. The built-in
        // controller is turned off, so mPlayBtn is the only way to start playback.
        VideoPlayManager.getInstance().initPlayer(mContext, mExoPlayerView, mProgressBar);
        VideoPlayManager.getInstance().setUseController(false);
        if (isPlayVideo) {//显示播放按钮
            mPlayBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stop comes before release, so playback ends before the player is freed.
        VideoPlayManager.getInstance().stop();
        VideoPlayManager.getInstance().release();
    }
}
