/*
 * Shows one product's details, which arrive as JSON in the "obj" intent extra and are parsed with
 * Gson in initData before ProductFuncHelp fills the parameter and trait grids. Seven video slots,
 * each a frame, player view, progress bar, play button and cover image, are gathered in initView
 * into four parallel lists indexed 0 to 6, and a slot's index is also its position in VIDEO_LIST
 * and VIDEO_IMG_LIST. Slot 0 gets the product's own video and cover in onResume, while slots 1 to
 * 6 use fixed addresses. Each play click and each onPause first asks ProductFuncHelp to release
 * its player, so onResume reads mProductInfo only after initData has set it.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.home.help.ProductFuncHelp;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.home.info.ProductInfo;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.home.view.MyGridView;
import com.belnetia.dseelabsuperapp.utils.ImageLoaderUtils;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailsActivity extends BaseActivity {

    /**
     * Slot 0 views; slots 1 to 6 use the numbered fields declared further down.
     */
    private FrameLayout mVideoLayout;
    private ProgressBar mProgressBar;
    private SimpleExoPlayerView mExoView;
    private ImageButton mPlayVideoBtn;
    private ImageView mProductImg;
    private ImageButton mPlayVideoBtn1;
    private ImageButton mPlayVideoBtn2;
    private ImageButton mPlayVideoBtn3;
    private ImageButton mPlayVideoBtn4;
    private ImageButton mPlayVideoBtn5;
    private ImageButton mPlayVideoBtn6;
    private ImageView mExoImgView;
    private ImageView mExoImgView1;
    private ImageView mExoImgView2;
    private ImageView mExoImgView3;
    private ImageView mExoImgView4;
    private ImageView mExoImgView5;
    private ImageView mExoImgView6;

    /**
     * Parallel lists where index i in each list is the same slot. The click handler and onResume
     * look up every list by one index, so the add order in initView must stay the same across all
     * four.
     */
    private List<SimpleExoPlayerView> mSimplePlayerList = new ArrayList<>();
    private List<ProgressBar> mProgressBarList = new ArrayList<>();
    private List<ImageButton> mPlayBtnList = new ArrayList<>();
    private List<ImageView> mVideoImgList = new ArrayList<>();

    @Override
    public void initView() {
        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.product_details_view);
        mVideoLayout = findViewById(R.id.videoLayout);
        mProgressBar = findViewById(R.id.progressBar);
        mExoView = findViewById(R.id.exoView);
        mParamsGrid = findViewById(R.id.paramsGrid);
        mProductImg = findViewById(R.id.productImg);
        mTraitGrid = findViewById(R.id.traitGrid);
        mParamsGrid = findViewById(R.id.paramsGrid);

        mExoView1 = findViewById(R.id.exoView1);
        mProgressBar1 = findViewById(R.id.progressBar1);
        mVideoLayout1 = findViewById(R.id.videoLayout1);
        mProgressBar2 = findViewById(R.id.progressBar2);
        mExoView2 = findViewById(R.id.exoView2);
        mVideoLayout2 = findViewById(R.id.videoLayout2);
        mProgressBar3 = findViewById(R.id.progressBar3);
        mExoView3 = findViewById(R.id.exoView3);
        mVideoLayout3 = findViewById(R.id.videoLayout3);
        mProgressBar4 = findViewById(R.id.progressBar4);
        mExoView4 = findViewById(R.id.exoView4);
        mVideoLayout4 = findViewById(R.id.videoLayout4);
        mProgressBar5 = findViewById(R.id.progressBar5);
        mExoView5 = findViewById(R.id.exoView5);
        mVideoLayout5 = findViewById(R.id.videoLayout5);
        mProgressBar6 = findViewById(R.id.progressBar6);
        mExoView6 = findViewById(R.id.exoView6);
        mVideoLayout6 = findViewById(R.id.videoLayout6);

        mPlayVideoBtn = findViewById(R.id.playBtn);
        mPlayVideoBtn1 = findViewById(R.id.playBtn1);
        mPlayVideoBtn2 = findViewById(R.id.playBtn2);
        mPlayVideoBtn3 = findViewById(R.id.playBtn3);
        mPlayVideoBtn4 = findViewById(R.id.playBtn4);
        mPlayVideoBtn5 = findViewById(R.id.playBtn5);
        mPlayVideoBtn6 = findViewById(R.id.playBtn6);

        mExoImgView = findViewById(R.id.exoViewImg);
        mExoImgView1 = findViewById(R.id.exoViewImg1);
        mExoImgView2 = findViewById(R.id.exoViewImg2);
        mExoImgView3 = findViewById(R.id.exoViewImg3);
        mExoImgView4 = findViewById(R.id.exoViewImg4);
        mExoImgView5 = findViewById(R.id.exoViewImg5);
        mExoImgView6 = findViewById(R.id.exoViewImg6);

        // Adds run from slot 0 to slot 6, giving list indexes that match the array indexes in
        // VIDEO_LIST and VIDEO_IMG_LIST.
        mVideoImgList.add(mExoImgView);
        mVideoImgList.add(mExoImgView1);
        mVideoImgList.add(mExoImgView2);
        mVideoImgList.add(mExoImgView3);
        mVideoImgList.add(mExoImgView4);
        mVideoImgList.add(mExoImgView5);
        mVideoImgList.add(mExoImgView6);

        mSimplePlayerList.add(mExoView);
        mSimplePlayerList.add(mExoView1);
        mSimplePlayerList.add(mExoView2);
        mSimplePlayerList.add(mExoView3);
        mSimplePlayerList.add(mExoView4);
        mSimplePlayerList.add(mExoView5);
        mSimplePlayerList.add(mExoView6);

        mProgressBarList.add(mProgressBar);
        mProgressBarList.add(mProgressBar1);
        mProgressBarList.add(mProgressBar2);
        mProgressBarList.add(mProgressBar3);
        mProgressBarList.add(mProgressBar4);
        mProgressBarList.add(mProgressBar5);
        mProgressBarList.add(mProgressBar6);

        mPlayBtnList.add(mPlayVideoBtn);
        mPlayBtnList.add(mPlayVideoBtn1);
        mPlayBtnList.add(mPlayVideoBtn2);
        mPlayBtnList.add(mPlayVideoBtn3);
        mPlayBtnList.add(mPlayVideoBtn4);
        mPlayBtnList.add(mPlayVideoBtn5);
        mPlayBtnList.add(mPlayVideoBtn6);
    }

    /**
     * Set from the intent in initData; onResume reads its video URL and cover.
     */
    private ProductInfo mProductInfo;
    private MyGridView mTraitGrid;
    private MyGridView mParamsGrid;

    /**
     * Video address for each slot. Entry 0 is overwritten in every onResume with the product's own
     * video URL; entries 1 to 6 are fixed.
     */
    private String VIDEO_LIST[] = {
            "",
            "https://cdn.media-host.example/download/device/show/\u5316\u5986\u54c1.mp4",
            "https://cdn.media-host.example/download/device/show/\u9910\u996e.mp4",
            "https://cdn.media-host.example/download/device/show/\u515a\u5efa.mp4",
            "https://cdn.media-host.example/download/device/show/\u82b1\u5899.mp4",
            "https://cdn.media-host.example/download/device/show/\u8def\u706f\u5e7f\u544a\u724c.mp4",
            "https://cdn.media-host.example/download/device/show/\u535a\u7269\u9986.mp4",
    };

    /**
     * Cover image for each slot, indexed like VIDEO_LIST; entry 0 is replaced in onResume with the
     * product's cover.
     */
    private String VIDEO_IMG_LIST[] = {
            "", "http://covers.media-host.example/download/device/show/cover/\u5316\u5986\u54c1.jpg",
            "http://covers.media-host.example/download/device/show/cover/\u9910\u996e.jpg",
            "http://covers.media-host.example/download/device/show/cover/\u515a\u5efa.jpg",
            "http://covers.media-host.example/download/device/show/cover/\u82b1\u5899.jpg",
            "http://covers.media-host.example/download/device/show/cover/\u8def\u706f\u5e7f\u544a\u724c.jpg",
            "http://covers.media-host.example/download/device/show/cover/\u535a\u7269\u9986.jpg",
    };


    private ProgressBar mProgressBar6;
    private SimpleExoPlayerView mExoView6;
    private FrameLayout mVideoLayout6;
    private ProgressBar mProgressBar5;
    private SimpleExoPlayerView mExoView5;
    private FrameLayout mVideoLayout5;
    private ProgressBar mProgressBar4;
    private SimpleExoPlayerView mExoView4;
    private FrameLayout mVideoLayout4;
    private ProgressBar mProgressBar3;
    private SimpleExoPlayerView mExoView3;
    private FrameLayout mVideoLayout3;
    private ProgressBar mProgressBar2;
    private SimpleExoPlayerView mExoView2;
    private FrameLayout mVideoLayout2;
    private ProgressBar mProgressBar1;
    private SimpleExoPlayerView mExoView1;
    private FrameLayout mVideoLayout1;
    private LinearLayout mProductImgs;

    @Override
    public void initData() {

        // ProductFragment puts the Gson JSON of the clicked ProductInfo under this same key.
        String obj = getIntent().getStringExtra("obj");
        mProductInfo = new Gson().fromJson(obj, ProductInfo.class);

        //设置视频播放比例
        int screenWidth = ((WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        // Player height is three fifths of the screen width less 20 pixels. On a 1080-pixel-wide
        // screen, 1080 * 3 = 3240, divided by 5 gives 648, minus 20 gives 628. The multiply comes
        // before the integer division so less of the fraction is lost.
        int playerHeight = (screenWidth * 3) / 5;
        playerHeight -= 20;

        // One params object is shared by all seven frames, so every slot gets the same height; its
        // type has to match the layout holding the frames.
        LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                playerHeight);
        mVideoLayout.setLayoutParams(parentParams);
        mVideoLayout1.setLayoutParams(parentParams);
        mVideoLayout2.setLayoutParams(parentParams);
        mVideoLayout3.setLayoutParams(parentParams);
        mVideoLayout4.setLayoutParams(parentParams);
        mVideoLayout5.setLayoutParams(parentParams);
        mVideoLayout6.setLayoutParams(parentParams);

        // Covers get FrameLayout params at the same height, so each cover fills its frame and
        // hides the player view under it.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, playerHeight);
        mExoImgView.setLayoutParams(params);
        mExoImgView1.setLayoutParams(params);
        mExoImgView2.setLayoutParams(params);
        mExoImgView3.setLayoutParams(params);
        mExoImgView4.setLayoutParams(params);
        mExoImgView5.setLayoutParams(params);
        mExoImgView6.setLayoutParams(params);

        //显示产品描述信息
        ProductFuncHelp.getInstance().showProductParams(mContext, mParamsGrid, mProductInfo);

        //显示产品特性信息
        ProductFuncHelp.getInstance().showProductProperties(mContext, mProductImg, mTraitGrid, mProductInfo);

        // Each button is tagged with its slot index, and the listener reads that tag instead of
        // capturing the loop variable.
        for (int i = 0; i < mPlayBtnList.size(); i++) {
            ImageButton videoPlayBtn = mPlayBtnList.get(i);
            videoPlayBtn.setTag(i);
            videoPlayBtn.setVisibility(View.VISIBLE);
            mPlayBtnList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The running video is released before any slot's covers are restored, so only
                    // the newly chosen slot goes on to play.
                    ProductFuncHelp.getInstance().releasePlayer();
                    // Every slot gets its cover and button back first; then only the tapped slot
                    // hides its own.
                    for (int i = 0; i < mPlayBtnList.size(); i++) {
                        mPlayBtnList.get(i).setVisibility(View.VISIBLE);
                        mVideoImgList.get(i).setVisibility(View.VISIBLE);
                    }
                    int tag = (int) v.getTag();
                    mPlayBtnList.get(tag).setVisibility(View.GONE);
                    mVideoImgList.get(tag).setVisibility(View.GONE);
                    // For example, tapping button 3 hides cover 3 and button 3, then plays
                    // VIDEO_LIST[3] in player view 3 with progress bar 3.
                    ProductFuncHelp.getInstance().playVideos(mContext, mSimplePlayerList.get(tag), mProgressBarList.get(tag), VIDEO_LIST[tag]);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Slot 0 is refilled from the product on each resume, before the cover loop below reads
        // VIDEO_IMG_LIST[0].
        VIDEO_LIST[0] = mProductInfo.getVideo().getUrl();
        VIDEO_IMG_LIST[0] = mProductInfo.getVideo().getCover();
        // Every cover and play button is shown again on each resume, because onPause releases the
        // player and leaves the played slot without them.
        for (int i = 0; i < VIDEO_IMG_LIST.length; i++) {
            String currentUrl = VIDEO_IMG_LIST[i];
            ImageView currentImg = mVideoImgList.get(i);
            currentImg.setVisibility(View.VISIBLE);
            mPlayBtnList.get(i).setVisibility(View.VISIBLE);
            // Covers load through ImageLoaderUtils with a rounded displayer, showing the
            // placeholder drawable until the image arrives.
            ImageLoaderUtils.displayImage(currentUrl, currentImg, ImageLoaderUtils.getRoundedBitmapDisplayer(R.drawable.pic_placeholder_2, 100));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing here stops playback while the activity is not in front, and onResume then
        // shows the covers and buttons again.
        ProductFuncHelp.getInstance().releasePlayer();
    }

}
