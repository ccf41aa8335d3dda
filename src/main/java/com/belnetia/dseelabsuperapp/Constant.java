/*
 * Builds absolute paths to named folders under the app's private files directory, creating each
 * folder on demand and returning it with a trailing separator. init must run before either getter,
 * since dir reads the stored context.
 */
package com.belnetia.dseelabsuperapp;

import android.content.Context;

import java.io.File;

/**
 * 应用的文件目录（都在应用的 files 目录下，返回时已创建，以分隔符结尾）
 */
public class Constant {

    private static Context sContext;

    /**
     * InitManager 初始化时调用
     */
    public static void init(Context context) {
        // Keeps the application context rather than the caller's, so the static field does not
        // hold on to an activity.
        sContext = context.getApplicationContext();
    }

    /**
     * 缓存目录：Unity 资源等
     */
    public static String getCachePath() {
        return dir("cache");
    }

    /**
     * 保存的视频（拍摄、Unity 导出）
     */
    public static String getSaveVideoPath() {
        return dir("video");
    }

    private static String dir(String name) {
        File dir = new File(sContext.getFilesDir(), name);
        // The mkdirs result is not checked; the same path comes back whether or not the folder
        // already existed.
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
