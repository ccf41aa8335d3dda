/*
 * Forwards to android.util.Log at info, debug and error levels; String.valueOf turns a null
 * message into the text "null".
 */
package com.belnetia.dseelabsuperapp.utils;

import android.util.Log;

/**
 * 日志工具：统一的日志出口
 */
public class LogUtils {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
