/*
 * Wraps one ExoPlayer instance behind a singleton to play a video into a given view with a loading
 * spinner. initPlayer must run first: playVideo, stop and release use the player it builds, and
 * playVideo uses the context it stores. playVideo prepares a source and starts playback. The
 * shared event listener then shows the progress bar while buffering, hides it once ready, and
 * pauses and rewinds when playback ends. release frees the player, so initPlayer has to run again
 * before the next playVideo.
 */
package com.belnetia.dseelabsuperapp.manager;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;

import com.belnetia.dseelabsuperapp.utils.LogUtils;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.Formatter;
import java.util.Locale;

public class VideoPlayManager {
    private static final String TAG = "VideoPlayManager";
    private Context mContext;
    /**
     * Created eagerly. Its fields stay null until initPlayer, and afterwards hold whatever view,
     * bar and context were passed last.
     */
    private static VideoPlayManager mInstance = new VideoPlayManager();
    private SimpleExoPlayerView mExoPlayerView;
    private SimpleExoPlayer mSimpleExoPlayer;
    private ProgressBar mProgressBar;
    private Uri mPlayerUri;

    /**
     * Only onPlayerStateChanged acts on the player or views; the other callbacks just log.
     */
    private ExoPlayer.EventListener eventListener = new ExoPlayer.EventListener() {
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
                    + " playbackState = " + playbackState);

            switch (playbackState) {
                case ExoPlayer.STATE_ENDED:
                    LogUtils.i(TAG, "Playback ended!");
                    // Pausing before the seek leaves the video resting at its start, so the next
                    // play begins from there instead of continuing on its own.
                    setPlayPause(false);
                    mSimpleExoPlayer.seekTo(0);
                    break;
                case ExoPlayer.STATE_READY:
                    // Ready hides the spinner and resets its progress to 0; the bar serves only as
                    // a busy indicator here.
                    mProgressBar.setVisibility(View.GONE);
                    LogUtils.i(TAG, "ExoPlayer ready! pos: " + mSimpleExoPlayer.getCurrentPosition()
                            + " max: " + stringForTime((int) mSimpleExoPlayer.getDuration()));
                    mProgressBar.setProgress(0);
                    break;
                // Buffering only shows the progress bar; the player goes on to ready by itself.
                case ExoPlayer.STATE_BUFFERING:
                    LogUtils.i(TAG, "Playback buffering!");
                    mProgressBar.setVisibility(View.VISIBLE);
                    break;
                case ExoPlayer.STATE_IDLE:
                    LogUtils.i(TAG, "ExoPlayer idle!");
                    // Idle also rewinds to 0, which is the state the player enters after stop.
                    mSimpleExoPlayer.seekTo(0);
                    break;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            LogUtils.i(TAG, "onPlaybackError: " + e.getMessage());
        }

        @Override
        public void onPositionDiscontinuity() {
            LogUtils.i(TAG, "onPositionDiscontinuity");
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            LogUtils.i(TAG, "LoginActivity.onPlaybackParametersChanged." + playbackParameters.toString());
        }
    };

    public static VideoPlayManager getInstance() {
        return mInstance;
    }

    /**
     * Builds a player with adaptive track selection, driven by a bandwidth meter, and the default
     * load control, then attaches it to the view. The controller is enabled but starts hidden.
     */
    public void initPlayer(Context context, SimpleExoPlayerView view, ProgressBar progressBar) {
        mContext = context;
        mExoPlayerView = view;
        mProgressBar = progressBar;
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        mSimpleExoPlayer = ExoPlayerFactory.newSimpleInstance(context, trackSelector, new DefaultLoadControl());
        mExoPlayerView.setPlayer(mSimpleExoPlayer);
        mExoPlayerView.setUseController(true);
        mExoPlayerView.hideController();
    }

    /**
     * Does nothing until initPlayer has stored a view.
     */
    public void setUseController(boolean useController) {
        if (mExoPlayerView != null) {
            mExoPlayerView.setUseController(useController);
        }
    }
    /**
     * Keeps the uri, builds an extractor source for it and starts playback as soon as the player
     * is ready.
     */
    public void playVideo(Uri playerUri) {
        mPlayerUri = playerUri;
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // The user agent names the app as useExoplayer and adds version details taken from the
        // context.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(mContext,
                Util.getUserAgent(mContext, "useExoplayer"), bandwidthMeter);
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // The two nulls are the event handler and listener, so the source raises no load callbacks
        // of its own; playback errors still reach onPlayerError.
        MediaSource videoSource = new ExtractorMediaSource(playerUri,
                dataSourceFactory, extractorsFactory, null, null);

        mSimpleExoPlayer.prepare(videoSource);
        mSimpleExoPlayer.addListener(eventListener);
        mSimpleExoPlayer.setPlayWhenReady(true);
    }

    private void setPlayPause(boolean play) {
        mSimpleExoPlayer.setPlayWhenReady(play);
    }

    /**
     * Formats milliseconds as clock text. 3,725,000 ms gives 3725 s, that is 1 hour, 2 minutes and
     * 5 seconds, printed as 1:02:05. 65,000 ms gives 01:05, because hours are shown only when
     * above zero.
     */
    private String stringForTime(int timeMs) {
        StringBuilder formatBuilder;
        Formatter formatter;
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        int totalSeconds =  timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours   = totalSeconds / 3600;

        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Stops playback and drops the prepared source; a later playVideo prepares the same player
     * again.
     */
    public void stop() {
        LogUtils.i(TAG, "onPause.");
        mSimpleExoPlayer.stop();
    }

    /**
     * Frees the player. stop and playVideo must not be called afterwards until initPlayer builds a
     * new one.
     */
    public void release() {
        LogUtils.i(TAG, "onStop.");

        mSimpleExoPlayer.release();
    }
}
