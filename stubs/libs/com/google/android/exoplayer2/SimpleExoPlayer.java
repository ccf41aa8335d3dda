/*
 * Stand-in for ExoPlayer 2 (r2.4 API, not served here): a plain player that keeps its state and
 * reports it to its listeners through the main looper, with no decoding. As nothing is decoded, a
 * prepared item has no length: once ready and playing it reaches its end at once; a seek from the
 * end makes it ready again.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements ExoPlayer {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> mListeners = new CopyOnWriteArraySet<>();
    private int mState = STATE_IDLE;
    private boolean mPlayWhenReady;
    private boolean mReleased;

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        mListeners.add(listener);
    }

    /** Ready after the main looper's next turn. */
    public void prepare(MediaSource mediaSource) {
        if (mReleased) return;
        mState = STATE_BUFFERING;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mState == STATE_BUFFERING) changeState(STATE_READY);
            }
        });
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (mReleased || mPlayWhenReady == playWhenReady) return;
        mPlayWhenReady = playWhenReady;
        notifyState();
        if (playWhenReady && mState == STATE_READY) postState(STATE_ENDED);
    }

    public void seekTo(long positionMs) {
        // positionMs is ignored and the position stays 0; the library moves playback to it.
        if (mState == STATE_ENDED) postState(STATE_READY);
    }

    public void stop() {
        changeState(STATE_IDLE);
    }

    public void release() {
        mReleased = true;
        mState = STATE_IDLE;
        mListeners.clear();
        mHandler.removeCallbacksAndMessages(null);
    }

    public long getCurrentPosition() {
        return 0;
    }

    /**
     * Always 0 here; the library gives the media's length, or C.TIME_UNSET while none is known.
     */
    public long getDuration() {
        return 0;
    }

    private void postState(final int state) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                changeState(state);
            }
        });
    }

    private void changeState(int state) {
        if (mReleased || mState == state) return;
        mState = state;
        notifyState();
        if (state == STATE_READY && mPlayWhenReady) changeState(STATE_ENDED);
    }

    private void notifyState() {
        for (EventListener listener : mListeners) {
            listener.onPlayerStateChanged(mPlayWhenReady, mState);
        }
    }
}
