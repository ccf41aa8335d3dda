/*
 * Groups the runtime permissions the app asks for and wraps the checks and requests for them. It
 * also handles the overlay permission, which is granted through a settings screen rather than a
 * dialog. Callers check first, request only when the check fails, and read the outcome in their
 * own result callback using the requestCode they passed.
 */
package com.belnetia.dseelabsuperapp.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限
 */
public class PermissionUtils {

    /** 启动时申请：读写存储（选取、上传、保存素材） */
    public static final String[] INIT_PERMISSION = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /** 拍摄：相机与录音 */
    public static final String[] CAMERA_PERMISSION = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO};
    /** 读取 Wi-Fi 名称、扫描 Wi-Fi：定位 */
    public static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * 是否已有全部权限
     */
    public static boolean checkPermission(Context context, String[] permissions) {
        // Stops at the first missing permission; an empty array returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 申请权限，结果回到 activity 的 onRequestPermissionsResult(requestCode, ...)
     */
    public static void applyPermission(Activity activity, int requestCode, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * 是否有悬浮窗权限
     */
    public static boolean checkWindowPermision(Context context) {
        // Below Android 6.0 overlay drawing needs no runtime grant. The short-circuit keeps
        // Settings.canDrawOverlays, which only exists from that level, from being called on older
        // versions.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * 打开悬浮窗权限设置页，返回时回到 activity 的 onActivityResult(requestCode, ...)
     */
    public static void applyWindowPermission(Context context, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        // Only an Activity can get a result back. Any other context needs FLAG_ACTIVITY_NEW_TASK
        // to start an activity, and no result arrives for requestCode.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
