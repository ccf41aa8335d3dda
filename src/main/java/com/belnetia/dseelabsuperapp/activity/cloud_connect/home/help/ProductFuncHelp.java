/*
 * A single shared instance turns product JSON into an ordered, language-specific map of product
 * lists and fills product detail screens from one ProductInfo. readUrlData fetches the JSON for
 * the current language, and getProductInfo parses it into one map that it reuses on every call.
 * The show methods pick grid columns by language before binding adapters. playVideos creates one
 * ExoPlayer per call, keeps it in a shared list and starts it, and releasePlayer must later be
 * called to stop and free every player created so far.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.home.help;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.home.adapter.ProductParamsAdapter;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.home.adapter.ProductPropertyAdapter;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.home.info.ProductInfo;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.home.view.MyGridView;
import com.belnetia.dseelabsuperapp.manager.LanguageManager;
import com.belnetia.dseelabsuperapp.utils.ImageLoaderUtils;
import com.belnetia.dseelabsuperapp.utils.LogUtils;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductFuncHelp {

    private static final String TAG = "ProductViewHelp";

    /**
     * Created eagerly, so every caller shares the same map and the same player list.
     */
    private static ProductFuncHelp mInstance = new ProductFuncHelp();
    // 产品信息
    private LinkedHashMap<String, List<ProductInfo>> mProductMapInfo = new LinkedHashMap<>();
    // Exo播放器
    private List<SimpleExoPlayer> mSimpleExoPlayers = new ArrayList<>();

    public static ProductFuncHelp getInstance() {
        return mInstance;
    }

    /**
     * Expects a JSON array of objects, where each key names a group and holds an array of
     * products. For [{"A":[..]},{"B":[..]}] the map holds A, then B. The same map object is
     * cleared and returned each time, so a map returned by an earlier call changes too.
     */
    public LinkedHashMap<String, List<ProductInfo>> getProductInfo(String rawData) {
        try {
            // 每次调用先清空数据，防止重复添加
            mProductMapInfo.clear();
            JSONArray jsonArray = new JSONArray(rawData);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                // An element that is not an object gives null here, and the resulting exception
                // ends parsing, leaving the groups read so far in the map.
                Iterator<String> it = jsonObject.keys();

                while (it.hasNext()) {
                    String key = it.next();
                    //Product对应的整块json
                    String value = jsonObject.optString(key);

                    // optString renders the nested array back to JSON text, so Gson can map it to
                    // a list of ProductInfo.
                    Type listType = new TypeToken<List<ProductInfo>>() {
                    }.getType();
                    List<ProductInfo> productInfoList = new Gson().fromJson(value, listType);

                    // A key repeated in a later element replaces the earlier list but keeps its
                    // first position in the map.
                    mProductMapInfo.put(key, productInfoList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // After a parse error this holds whatever was put before the failure, or nothing.
        return mProductMapInfo;
    }

    /**
     * Runs the request synchronously with execute, so it blocks the calling thread and on Android
     * must be called off the main thread. It returns the body text only for a 2xx response; any
     * other status or an exception leaves null.
     */
    public String readUrlData() {
        String rawData;
        String url;
        // The file is chosen by the current app language: Chinese gets the zh file, and every
        // other language gets the en file.
        if (LanguageManager.getInstance().getCurrentLanguage() == LanguageManager.LanguageEnum.Chinese) {
            //中文
            url = "http://homepage.example/download/json/products_zh.json";
        } else {
            url = "http://homepage.example/download/json/products_en.json";
        }
        rawData = null;

        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();

        try {
            Response response = okHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                rawData = response.body().string();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rawData;
    }

    // 读取本地数据
    private String getRawData(Context context) {
        try {
            InputStream inputStream;
            if (LanguageManager.getInstance().getCurrentLanguage() == LanguageManager.LanguageEnum.Chinese) {
                //中文
                inputStream = context.getResources().openRawResource(R.raw.products_1);
            } else {
                inputStream = context.getResources().openRawResource(R.raw.products_2);
            }
            // Sizes the buffer from available() and reads once, then removes every newline and
            // every space, including spaces inside text values, before returning the JSON.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            return new String(buffer).replace("\n", "").replace(" ", "");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Chinese text fits two columns with wider spacing, while other languages use one column so
     * longer lines have room. The product's details list is then bound to the grid through
     * ProductParamsAdapter.
     */
    public void showProductParams(final Context context, MyGridView gridParams, ProductInfo productInfo) {
        if (LanguageManager.getInstance().getCurrentLanguage() == LanguageManager.LanguageEnum.Chinese) {
            // 中文
            gridParams.setNumColumns(2);
            gridParams.setVerticalSpacing(10);
        } else {
            // 英文
            gridParams.setNumColumns(1);
            gridParams.setVerticalSpacing(3);
        }

        List<ProductInfo.DetailsBean> details = productInfo.getDetails();
        ProductParamsAdapter productParamsAdapter = new ProductParamsAdapter(context,
                details, R.layout.product_details_params_view);
        gridParams.setAdapter(productParamsAdapter);
    }

    /**
     * Uses the same language rule as showProductParams, adding a left padding of 20 in the
     * one-column layout. It also loads the property image with rounded corners and a placeholder.
     */
    public void showProductProperties(final Context context, ImageView ivProperty, MyGridView properties, ProductInfo productInfo) {
        if (LanguageManager.getInstance().getCurrentLanguage() == LanguageManager.LanguageEnum.Chinese) {
            // 中文
            properties.setNumColumns(2);
        } else {
            // 英文
            properties.setNumColumns(1);
            properties.setPadding(20, 0, 0, 0);
        }

        ImageLoaderUtils.displayImage(productInfo.getPropertyImg(), ivProperty,
                ImageLoaderUtils.getRoundedBitmapDisplayer(R.drawable.pic_placeholder_2, 30));

        List<ProductInfo.PropertiesBean> propertiesBeans = productInfo.getProperties();

        ProductPropertyAdapter productPropertyAdapter = new ProductPropertyAdapter(context,
                propertiesBeans, R.layout.product_details_property_view);
        properties.setAdapter(productPropertyAdapter);
    }

    /**
     * Builds a player with an adaptive track selector, attaches it to the view with playback
     * controls hidden, and starts the video at videoStr. Each call adds a new player to the shared
     * list, so callers must later call releasePlayer.
     */
    public void playVideos(final Context context, final SimpleExoPlayerView exoPlayerView, final ProgressBar progressBar, String videoStr) {
        //1. 创建一个默认的 TrackSelector
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);

        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        SimpleExoPlayer player = ExoPlayerFactory.newSimpleInstance(context, trackSelector, new DefaultLoadControl());
        exoPlayerView.setPlayer(player);
        exoPlayerView.setUseController(false);
        exoPlayerView.hideController();

        Uri uri = Uri.parse(videoStr);
        playVideo(context, progressBar, player, uri);
        mSimpleExoPlayers.add(player);
    }

    /**
     * Prepares an extractor-based source for a single file at uri, then adds a listener that
     * rewinds the player when it goes idle or finishes.
     */
    private void playVideo(final Context context, final ProgressBar progressBar, final SimpleExoPlayer player, final Uri uri) {
        //3. 创建播放源
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, "useExoplayer"), bandwidthMeter);

        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        ExtractorMediaSource videoSource = new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory,
                null, null);

        // Preparation runs asynchronously, so the listener added next still receives the state
        // changes. Playback begins once playWhenReady is set below and enough data is buffered.
        player.prepare(videoSource);
        player.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {
                LogUtils.i(TAG, "onTimelineChanged");
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                LogUtils.i(TAG, "onTracksChanged");
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                LogUtils.i(TAG, "onLoadingChanged " + isLoading);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                LogUtils.i(TAG, "onPlayerStateChanged: playWhenReady = " + String.valueOf(playWhenReady)
                        + " playbackState = " + (playbackState));
                switch (playbackState) {
                    case ExoPlayer.STATE_IDLE:
                        LogUtils.i(TAG, "ExoPlayer idle!");
                        // Idle is reached before preparation or after an error, and seeking to 0
                        // puts the position back at the start.
                        player.seekTo(0);
                        break;
                    case ExoPlayer.STATE_BUFFERING:
                        LogUtils.i(TAG, "Playback buffering!");
                        break;
                    case ExoPlayer.STATE_ENDED:
                        LogUtils.i(TAG, "Playback ended!");
                        // Pausing before rewinding leaves the video stopped at its start instead
                        // of playing again.
                        player.setPlayWhenReady(false);
                        player.seekTo(0);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                LogUtils.i(TAG, "onPlaybackError: " + error.getMessage());
            }

            @Override
            public void onPositionDiscontinuity() {
                LogUtils.i(TAG, "onPositionDiscontinuity");
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                LogUtils.i(TAG, "LoginActivity.onPlaybackParametersChanged." + playbackParameters.toString());
            }
        });

        //6. 准备好就开始播放
        player.setPlayWhenReady(true);
    }

    /**
     * Stops and releases every player made by playVideos, then empties the list so a repeated call
     * does nothing. A released player cannot be reused, so views still holding one need a new
     * player from playVideos.
     */
    public void releasePlayer() {
        if (mSimpleExoPlayers.size() == 0) {
            return;
        }
        for (SimpleExoPlayer simpleExoPlayer : mSimpleExoPlayers) {
            simpleExoPlayer.stop();
            simpleExoPlayer.release();
        }
        mSimpleExoPlayers.clear();
    }
}
