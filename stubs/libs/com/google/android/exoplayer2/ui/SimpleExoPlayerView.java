/* Stand-in for ExoPlayer 2 (r2.4 API, not served here): the view a player renders into. Nothing is decoded,
 * so it shows a black frame and draws no controller; it keeps the player and settings it is given. */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class SimpleExoPlayerView extends FrameLayout {
    private SimpleExoPlayer mPlayer;
    private boolean mUseController = true;

    public SimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
    }

    public void setPlayer(SimpleExoPlayer player) {
        mPlayer = player;
    }

    public void setUseController(boolean useController) {
        mUseController = useController;
    }

    public void hideController() {
    }
}
