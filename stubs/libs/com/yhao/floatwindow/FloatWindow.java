/*
 * Stand-in for FloatWindow (not served here): one floating view, added to the WindowManager as an
 * overlay window over the app (and other apps: the callers ask for desktop show). Without the
 * "draw over other apps" permission the window manager refuses it, and the window is not showing.
 * A size or position given as (0, ratio) is that share of the screen's width, (1, ratio) of its
 * height.
 */
package com.yhao.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class FloatWindow {
    private static FloatWindow sWindow;
    private final WindowManager mWindowManager;
    private final View mView;
    private boolean mShowing;

    private FloatWindow(WindowManager windowManager, View view) {
        mWindowManager = windowManager;
        mView = view;
    }

    public static B with(Context context) {
        return new B(context);
    }

    /** the window built last, or null */
    public static FloatWindow get() {
        return sWindow;
    }

    public static void destroy() {
        if (sWindow != null && sWindow.mShowing) {
            sWindow.mWindowManager.removeView(sWindow.mView);
        }
        sWindow = null;
    }

    public boolean isShowing() {
        return mShowing;
    }

    public static final class B {
        private final Context mContext;
        private final DisplayMetrics mScreen;
        private View mView;
        private int mWidth = WindowManager.LayoutParams.WRAP_CONTENT;
        private int mHeight = WindowManager.LayoutParams.WRAP_CONTENT;
        private int mX;
        private int mY;

        B(Context context) {
            mContext = context;
            mScreen = context.getResources().getDisplayMetrics();
        }

        public B setView(View view) {
            mView = view;
            return this;
        }

        public B setWidth(int width) {
            mWidth = width;
            return this;
        }

        public B setHeight(int screenType, float ratio) {
            mHeight = share(screenType, ratio);
            return this;
        }

        public B setX(int x) {
            mX = x;
            return this;
        }

        public B setY(int screenType, float ratio) {
            mY = share(screenType, ratio);
            return this;
        }

        /**
         * This stub ignores the argument, so the window always shows over other apps, whereas
         * FloatWindow given false shows it only while the app is in front.
         */
        public B setDesktopShow(boolean show) {
            return this;
        }

        /** the callers pass null: no view state callbacks */
        public B setViewStateListener(Object listener) {
            return this;
        }

        /** the callers pass null: no permission callbacks */
        public B setPermissionListener(Object listener) {
            return this;
        }

        public void build() {
            // Here a window built earlier is removed first, whereas FloatWindow throws when a
            // window under the same tag already exists.
            destroy();
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(mWidth, mHeight,
                    Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
            lp.gravity = Gravity.TOP | Gravity.START;
            lp.x = mX;
            lp.y = mY;
            sWindow = new FloatWindow(wm, mView);
            try {
                wm.addView(mView, lp);
                sWindow.mShowing = true;
            } catch (RuntimeException e) {
                // Without the permission, this stub just leaves the window unshown, whereas
                // FloatWindow asks for the permission and reports through its listener.
                sWindow.mShowing = false;
            }
        }

        private int share(int screenType, float ratio) {
            return (int) ((screenType == 0 ? mScreen.widthPixels : mScreen.heightPixels) * ratio);
        }
    }
}
