/*
 * Keeps an ordered list of live activities, oldest first, and uses it to unwind the screen stack.
 * backTo finishes everything above the newest live instance of a target class. When no such
 * instance is live, it starts that class and finishes everything else. addActivity and
 * removeActivity must be called as each screen is created and destroyed, because every navigation
 * helper works only from that list. checkVersion is separate: it asks the update service for a
 * newer build and offers a dialog that opens the download link.
 */
package com.belnetia.dseelabsuperapp.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.HomeActivity;
import com.belnetia.dseelabsuperapp.activity.MainActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.device.connect.SwitchResultActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.login.LoginActivity;
import com.belnetia.dseelabsuperapp.activity.direct_connect.device.DCDeviceDetailsActivity;
import com.belnetia.dseelabsuperapp.dialog.TipsDialogFragment;
import com.belnetia.dseelabsuperapp.model.info.UpdateInfo;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.utils.ToastUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 界面栈管理（BaseActivity 创建时加入、销毁时移除）与应用版本检测
 */
public class AppManager {

    /**
     * Oldest activity at index 0, newest at the end; the helpers search from the end, so they act
     * on the top of the stack.
     */
    private static final List<Activity> sActivityStack = new ArrayList<>();

    /** 本次运行中用户已拒绝更新，不再自动提示 */
    public static boolean ignoreUpdate = false;
    /** 登录页是否在前台（回到登录页时置 true，登录页 onPause 时置 false） */
    public static boolean isLoginActivity = false;
    /** 主页当前页 */
    public static int mHomeCurrentPage = 0;

    public static void addActivity(Activity activity) {
        sActivityStack.add(activity);
    }

    public static void removeActivity(Activity activity) {
        sActivityStack.remove(activity);
    }

    /**
     * 回到主页：关闭主页之上的界面；主页不在栈中时打开主页并关闭其余界面
     */
    public static void backHomeActivity() {
        backTo(HomeActivity.class, null);
    }

    public static void backHomeActivity(Context context) {
        backTo(HomeActivity.class, context);
    }

    /**
     * 重新打开登录页（切换语言后也要重建），关闭其余全部界面
     */
    public static void backLoginActivity(Context context) {
        isLoginActivity = true;
        // The snapshot is taken before the login page starts, so the new page is not among the
        // screens finished next, even though it joins the list when it is created.
        List<Activity> others = new ArrayList<>(sActivityStack);
        context.startActivity(new Intent(context, LoginActivity.class));
        finish(others);
    }

    /**
     * 配网完成：回到主页，再打开切换结果页
     */
    public static void backSwitchResultActivity(Context context) {
        // Runs first, so the result page opens on top of the home page instead of being finished
        // by the unwinding.
        backTo(HomeActivity.class, context);
        context.startActivity(new Intent(context, SwitchResultActivity.class));
    }

    /**
     * 回到直连设备详情页
     */
    public static void backDCDeviceDetailsActivity() {
        backTo(DCDeviceDetailsActivity.class, null);
    }

    /**
     * 断开直连后回到开始直连的地方：主页的设备页
     */
    public static void backDerictConnectActivity() {
        backTo(HomeActivity.class, null);
    }

    /**
     * 关闭全部界面（退出应用）
     */
    public static void removeAll() {
        finish(new ArrayList<>(sActivityStack));
    }

    /**
     * 重启应用：关闭全部界面，从启动页重新开始（重新读取服务器区域与 token）
     */
    public static void rebootApp(Context context) {
        // NEW_TASK with CLEAR_TASK already clears the current task; finishing the snapshot as well
        // covers every tracked screen, and the snapshot leaves out the new launch page.
        List<Activity> all = new ArrayList<>(sActivityStack);
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        finish(all);
    }

    /**
     * 检测新版本：有新版本时弹窗提示，确定后打开下载地址，取消后本次运行不再自动提示。
     *
     * @param showTip 手动检测（关于页）时，没有新版本也提示
     */
    public static void checkVersion(final Context context, final boolean showTip) {
        // Stays 0 when the package lookup fails, so the request then reports version 0.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("platform", 2);
        params.put("versionSerialNumber", versionCode);
        HttpManager2.getInstance().doGetRequest("manage-platform/open/rest/v2_1/versions/check", params, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo info) {
                // A null body or a missing version object means there is no newer build; the toast
                // appears only for a manual check (showTip true).
                UpdateInfo updateInfo = new Gson().fromJson(info.data, UpdateInfo.class);
                if (updateInfo == null || updateInfo.getVersion() == null) {
                    if (showTip) {
                        ToastUtil.show(context.getString(R.string.dl_latest_version));
                    }
                    return;
                }
                // The dialog needs a live Activity to attach to, so an application context or a
                // closing screen drops the prompt without notice.
                if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
                    return;
                }
                final UpdateInfo.VersionEntity version = updateInfo.getVersion();
                final TipsDialogFragment dialog = new TipsDialogFragment(version.getComment(),
                        context.getString(R.string.dl_cancel), context.getString(R.string.dl_update));
                dialog.showDialog((Activity) context);
                dialog.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                    @Override
                    public void onCancel() {
                        // Sets ignoreUpdate, which stays true until the process ends because
                        // nothing here resets it.
                        ignoreUpdate = true;
                        dialog.dismiss();
                    }

                    @Override
                    public void onOk() {
                        dialog.dismiss();
                        // An empty or null link just closes the dialog; otherwise the link goes to
                        // whatever app handles ACTION_VIEW for it.
                        if (!TextUtils.isEmpty(version.getUrl())) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.getUrl())));
                        }
                    }
                });
            }

            // Network and server errors are ignored, even for a manual check.
            @Override
            public void failed(int code, String msg) {
            }
        });
    }

    /**
     * 关闭 target（最上面的一个）之上的全部界面；target 不在栈中时由 context（为 null 时用最上面未关闭的界面）打开它，并关闭其余界面
     */
    private static void backTo(Class<? extends Activity> target, Context context) {
        // Example: the list [Home, A, Home, B] with target Home finishes only B, which is the copy
        // of the sublist above index 2. A Home that is already finishing is passed over.
        for (int i = sActivityStack.size() - 1; i >= 0; i--) {
            if (target.isInstance(sActivityStack.get(i)) && !sActivityStack.get(i).isFinishing()) {
                finish(new ArrayList<>(sActivityStack.subList(i + 1, sActivityStack.size())));
                return;
            }
        }
        // No live target: when no context was given, the newest unfinished activity does the
        // launching; the loop condition stops at the first one found.
        List<Activity> others = new ArrayList<>(sActivityStack);
        for (int i = others.size() - 1; i >= 0 && context == null; i--) {
            if (!others.get(i).isFinishing()) {
                context = others.get(i);
            }
        }
        // With no context and no live activity there is nothing to start from, so nothing changes.
        if (context == null) {
            return;
        }
        context.startActivity(new Intent(context, target));
        // others was copied before the start, so the screen just launched survives while every
        // earlier one is finished, including the one that launched it.
        finish(others);
    }

    /**
     * Skips activities that are already finishing, so finish is not called twice; callers always
     * pass copies, so the tracked list may change meanwhile.
     */
    private static void finish(List<Activity> activities) {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
