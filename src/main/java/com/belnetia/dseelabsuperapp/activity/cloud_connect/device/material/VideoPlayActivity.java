/*
 * Plays the video at the URL passed in the "url" extra in an ExoPlayer view, with a progress bar,
 * through the shared VideoPlayManager. The player is built and started in onResume and stopped and
 * released in onPause, so each return to the screen starts playback from a new player.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.material;

import android.net.Uri;
import android.widget.ProgressBar;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.manager.VideoPlayManager;
import com.belnetia.dseelabsuperapp.utils.LogUtils;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

public class VideoPlayActivity extends BaseActivity {
    private Uri mPlayerUri;
    private SimpleExoPlayer mSimpleExoPlayer;
    private ProgressBar mProgressBar;
    private SimpleExoPlayerView mExoPlayerView;

    @Override
    public void initView() {
        setContentView(R.layout.video_play_view);
        mProgressBar = findViewById(R.id.progressBar);
        mExoPlayerView = findViewById(R.id.exoView);
    }

    @Override
    public void initData() {
        String url = getIntent().getStringExtra("url");
        mPlayerUri = Uri.parse(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player has to be initialised with the view and progress bar before playVideo is
        // called, and both happen again on every resume.
        VideoPlayManager.getInstance().initPlayer(mContext, mExoPlayerView, mProgressBar);
        VideoPlayManager.getInstance().playVideo(mPlayerUri);
    }

    @Override
    protected void onPause() {
        LogUtils.i(TAG, "LoginActivity.onPause.");
        super.onPause();
        // Stop comes before release. A later onResume calls initPlayer again before playing.
        VideoPlayManager.getInstance().stop();
        VideoPlayManager.getInstance().release();
    }
}
