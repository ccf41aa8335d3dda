/*
 * Shows short toasts with the application context set by init. When called off the main thread, it
 * posts to a main-looper Handler, so toasts are always created on the main thread.
 */
package com.belnetia.dseelabsuperapp.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示：任何线程都可调用，提示在主线程显示
 */
public class ToastUtil {

    private static Context sContext;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void show(final String msg) {
        // On the main thread the toast is shown at once instead of being queued behind other
        // posted work.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(sContext, msg, Toast.LENGTH_SHORT).show();
            return;
        }
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(sContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
