/*
 * Hosts the Unity player as the whole screen and passes every lifecycle, memory, focus,
 * configuration and input event to it. A loading dialog appears shortly after start and is
 * dismissed a few seconds after Unity sends "UnityReady". At that point the shared
 * UnityPresentHelper pushes its start-up data into Unity, and every other JSON message is handed
 * to that helper. Images or media picked through the picture selector return to onActivityResult.
 * Each one is sent back to Unity as a "select" message, with images first converted to PNG.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.unity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.help.UnityPresentHelper;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.model.UnityInfo;
import com.belnetia.dseelabsuperapp.manager.PictureSelectorUtils2;
import com.belnetia.dseelabsuperapp.utils.LogUtils;
import com.belnetia.dseelabsuperapp.widget.LoadingDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class UnityPlayerActivity extends BaseActivity {

    /**
     * Every override below dereferences this without a null check, so it must already have been
     * created in initView before any of them runs.
     */
    protected UnityPlayer mUnityPlayer;
    /**
     * Stays null until the delayed task in initData runs, and is dismissed only through the
     * delayed task that follows "UnityReady".
     */
    private LoadingDialog loadingDialog;

    @Override
    public void initView() {
        // When Unity unloads, the task is only sent to the background, so the activity stays
        // alive. When Unity quits, the whole app process is killed.
        mUnityPlayer = new UnityPlayer(this, new IUnityPlayerLifecycleEvents() {
            @Override
            public void onUnityPlayerUnloaded() {
                moveTaskToBack(true);
            }

            @Override
            public void onUnityPlayerQuitted() {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }

    @Override
    public void initData() {
        // The dialog is created 50 ms later on the main thread's looper rather than right away.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingDialog = new LoadingDialog(mContext, R.style.loading_dialog_black);
                loadingDialog.show();
            }
        }, 50);
    }

    @Override
    // Quit Unity
    protected void onDestroy() {
        super.onDestroy();
        // The player is destroyed after the activity's own teardown, and the two callbacks set in
        // initView decide what happens afterwards.
        mUnityPlayer.destroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls see this intent, and the intent is then forwarded
        // to the running player.
        setIntent(intent);
        mUnityPlayer.newIntent(intent);

        // The flag is set by UnityPresentHelper.startUnityMaker. When true, a reused activity
        // re-sends the start-up messages for the newly chosen mode and materials.
        if (UnityPresentHelper.getInstance().isInitUnity) {
            UnityPresentHelper.getInstance().initUnity((BaseActivity) mContext);
        }
    }

    @Override
    // Pause Unity
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
    }

    @Override
    // Resume Unity
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Lower trim levels are ignored; only TRIM_MEMORY_RUNNING_CRITICAL reaches Unity.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }
    }

    @Override
    // This ensures the layout will be correct.
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    // Notify Unity of the focus change.
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    // Force event injection of multiple key events by overriding dispatchKeyEvent().
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Multi-key events go straight to Unity and skip normal dispatch; every other action
        // follows the usual route.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Super is never called here or in onKeyDown. The Activity defaults, such as Back
        // finishing the activity, are skipped, and Unity's return value decides whether the key
        // counts as handled.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    private static final String TAG = "UnityPlayerActivity";
    /**
     * Expects a JSON object string. Empty input is ignored, and a parse failure is caught and only
     * printed.
     */
    public void ReceiveUnityMessage(String msg) {
        LogUtils.d(TAG, "from unit msg: ------------" + msg);
        try {
            if(TextUtils.isEmpty(msg)){
                return;
            }
            JSONObject obj = new JSONObject(msg);
            // Only "UnityReady" triggers initialisation. Any other "message" value, including a
            // missing one that optString turns into "", goes to doUnityMsg.
            if (obj.optString("message").equals("UnityReady")){
                UnityPresentHelper.getInstance().initUnity((BaseActivity) mContext);
                // The loading dialog stays up for 3500 ms after initialisation messages are sent,
                // and it relies on initData's delayed creation having run first.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                }, 3500);
            } else {
                UnityPresentHelper.getInstance().doUnityMsg((BaseActivity) mContext, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> resultList = PictureSelector.obtainMultipleResult(data);

            for(LocalMedia localMedia : resultList){
                String pictureType = localMedia.getPictureType();
                String path;
                // The type check is case-insensitive, so any picture type containing "image" is
                // converted to PNG; other media paths go through unchanged.
                if (pictureType.toLowerCase(Locale.US).contains("image")) {
                    String sourcePath = localMedia.getPath();
                    File sourceFile = new File(sourcePath);

                    // A missing image file returns from the method, so the items after it in the
                    // list are not sent either.
                    if (!sourceFile.exists()) {
                        return;
                    }

                    String sourceParentPath = sourceFile.getParent();
                    String sourceFileName = sourceFile.getName();
                    // The extension is cut at the last dot. For example, /dcim/photo.jpg becomes
                    // /dcim/photo1.png next to the source.
                    sourceFileName = sourceFileName.substring(0, sourceFileName.lastIndexOf("."));
                    String compressSavePath = sourceParentPath + File.separator + sourceFileName + "1.png";

                    PictureSelectorUtils2.convertTPng(sourcePath, compressSavePath );
                    path = compressSavePath;
                } else {
                    path = localMedia.getPath();
                }

                // Each picked file goes out as its own "select" message carrying only the path.
                UnityInfo selectFileInfo = new UnityInfo();
                selectFileInfo.message = "select";
                selectFileInfo.url = path;
                UnityPresentHelper.getInstance().sendUnityMessage(selectFileInfo);
            }
        }
    }
}
