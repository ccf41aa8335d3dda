/*
 * Stand-in for the Unity player (an engine, not rebuilt here): a plain dark view with the members
 * the app calls. No scene runs. As the engine does once it has started, the first resume tells the
 * hosting activity "UnityReady" through its ReceiveUnityMessage(String) (called by name, on the main
 * looper); other engine messages reach the app through that same call. What the app sends the
 * engine with UnitySendMessage is kept in SENT_MESSAGES, for a test to read. With no engine, the
 * player never unloads or quits, so the lifecycle callbacks are never called.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    /** each message sent to the engine: {gameObject, method, message} */
    public static final List<String[]> SENT_MESSAGES = Collections.synchronizedList(new ArrayList<String[]>());

    private final Activity mActivity;
    private boolean mStarted;
    private boolean mDestroyed;

    public UnityPlayer(Activity activity, IUnityPlayerLifecycleEvents lifecycleEvents) {
        super(activity);
        mActivity = activity;
        setBackgroundColor(Color.rgb(0x22, 0x22, 0x22));
        setFocusable(true);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        SENT_MESSAGES.add(new String[]{gameObject, method, message});
    }

    public void resume() {
        // Unity's player resumes the engine on every call, but here only the first call does
        // anything and later calls return at once.
        if (mStarted || mDestroyed) return;
        mStarted = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) return;
                try {
                    mActivity.getClass().getMethod("ReceiveUnityMessage", String.class)
                            .invoke(mActivity, "{\"message\":\"UnityReady\"}");
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("the activity takes no engine messages", e);
                }
            }
        });
    }

    public void pause() {
    }

    /**
     * This stub only sets the flag, so a ready message still queued is dropped, whereas Unity's
     * destroy shuts the engine down.
     */
    public void destroy() {
        mDestroyed = true;
    }

    public void newIntent(Intent intent) {
    }

    public void lowMemory() {
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    /** No engine takes input here: nothing is handled. */
    public boolean injectEvent(InputEvent event) {
        return false;
    }
}
