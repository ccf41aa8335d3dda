/*
 * Acts as the app-wide bridge between native screens and the Unity scene. One shared instance
 * keeps the current mode, material type, style and the selected materials as a JSON string, and
 * screens update and read that state. doUnityMsg routes JSON messages by their "message" field to
 * going back, saving a file, picking media, choosing materials or opening an order. initUnity
 * pushes language, mode, token, server, cache path, layout and selected materials into Unity, each
 * as a separate Gson-serialised UnityInfo sent through sendUnityMessage.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.help;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.belnetia.dseelabsuperapp.Constant;
import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.OrderDetailsActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.SelectorMaterialActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.UnityPlayerActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.model.Layout;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.model.MaterialsBean;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.model.UnityInfo;
import com.belnetia.dseelabsuperapp.manager.AppManager;
import com.belnetia.dseelabsuperapp.manager.LanguageManager;
import com.belnetia.dseelabsuperapp.manager.PictureSelectorUtils2;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.Url;
import com.belnetia.dseelabsuperapp.utils.LogUtils;
import com.belnetia.dseelabsuperapp.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.nio.channels.FileChannel;
import java.util.List;

import org.json.JSONObject;

public class UnityPresentHelper {

    /**
     * Created eagerly when the class loads, so every caller shares this one mutable state.
     */
    private final static UnityPresentHelper mInstance = new UnityPresentHelper();

    public static UnityPresentHelper getInstance() {
        return mInstance;
    }

    /**
     * Becomes true only after template materials are sent, and is cleared by "back" or after
     * free-mode materials are sent.
     */
    private boolean mTemplateIsLoaded = false;
    private static final String TAG = "UnityPresentHelper";
    /**
     * Holds "3dTool", "free" or "template" as seen in initUnity; it must be non-null before
     * initUnity runs.
     */
    private String mCurrentMode;
    private int mCurrentType;
    /**
     * A JSON array that initUnity parses as a list of MaterialsBean.
     */
    private String mSelectorMaterials;
    /**
     * 1 for template mode and 0 otherwise, kept in step by both setCurrentUnityData and the
     * "selectMaterial" message.
     */
    private int mCurrentStyle = 0;

    public void doUnityMsg(BaseActivity context, String msg) {
        LogUtils.d(TAG, "from unit msg: ------------" + msg);
        try {
            if(TextUtils.isEmpty(msg)){
                return;
            }
            // The parsed message is kept in a field because the "save" thread reads its "url"
            // later.
            msgObj = new JSONObject(msg);
            String message = msgObj.optString("message");
            // Leaving Unity also resets the template flag and returns the app to its home
            // activity.
            if (message.equals("back")) {
                mTemplateIsLoaded = false;
                context.moveTaskToBack(true);
                AppManager.backHomeActivity();
            } else if (message.equals("save")) {
                // The copy runs off the main thread. On success the media scanner is asked to
                // index the new file so it shows up in the gallery.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String srcPath = msgObj.optString("url");
                        String targetPath = Constant.getSaveVideoPath();
                        File sourceFile = new File(srcPath);
                        boolean isSuccess = copyFile(sourceFile, targetPath);
                        if(isSuccess){
                            // Rebuilds the same path copyFile wrote to, the target directory
                            // followed directly by the source name.
                            File newFile = new File(targetPath + sourceFile.getName());
                            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(newFile)));
                            ToastUtil.show(context.getString(R.string.dl_saved_to_album));
                        }
                    }
                }).start();

            } else if (message.equals("selectFile")) {
                // The pick result comes back through the activity's onActivityResult, where
                // UnityPlayerActivity sends it to Unity as a "select" message.
                PictureSelectorUtils2.selectorSource(context, PictureSelectorUtils2.SelectorType.Picture, PictureSelectorUtils2.DoType.Compress, 1);
            } else if (message.equals("selectMaterial")){
                String srcType = msgObj.optString("type");
                mCurrentMode = msgObj.optString("mode");
                // A non-numeric "type" throws here. The outer catch swallows it, but mCurrentMode
                // has already been replaced.
                mCurrentType = Integer.valueOf(srcType);
                mCurrentStyle = mCurrentMode.equals("template") ? 1 : 0;
                context.startActivitys(SelectorMaterialActivity.class, null);
            } else if (message.equals("pay")){
                Bundle bundle = new Bundle();
                // The whole raw message string is handed to the order screen unchanged.
                bundle.putString("obj", msg);
                context.startActivitys(OrderDetailsActivity.class, bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private JSONObject msgObj = null;
    /**
     * Language and start mode are always sent first. In "3dTool" mode nothing else follows.
     */
    public void initUnity(BaseActivity context) {
        UnityInfo unityInfo = new UnityInfo();
        unityInfo.message = "language";
        unityInfo.language = LanguageManager.getInstance().getCurrentLanguage().enDesc;
        sendUnityMessage(unityInfo);

        UnityInfo msgInfo = new UnityInfo();
        msgInfo.message = "unityStartMode";
        msgInfo.mode = mCurrentMode;
        sendUnityMessage(msgInfo);

        if(mCurrentMode.equals("3dTool")){
            return;
        }

        UnityInfo tokenInfo = new UnityInfo();
        tokenInfo.message = "token";
        // Unity receives the bare token without the "Bearer " prefix.
        tokenInfo.token = HttpManager2.getInstance().getToken().replace( "Bearer ", "");
        sendUnityMessage(tokenInfo);

        UnityInfo serverInfo = new UnityInfo();
        serverInfo.message = "server";
        // Drops the host string's final character before sending it.
        serverInfo.server = Url.BASE_USER_HOST_IP.substring(0, Url.BASE_USER_HOST_IP.length() - 1);
        sendUnityMessage(serverInfo);

        UnityInfo pathInfo = new UnityInfo();
        pathInfo.message = "resourcePath";
        pathInfo.path = Constant.getCachePath();
        sendUnityMessage(pathInfo);

        UnityInfo layoutInfo = new UnityInfo();
        layoutInfo.message = "layout";
        // getDimension returns pixels, so the bottom inset follows screen density.
        int bottom = (int) context.getResources().getDimension(R.dimen.dp_30);
        layoutInfo.layout = new Layout(bottom, 0);
        sendUnityMessage(layoutInfo);

        // Free and template modes send the same material list and differ only in the flag they
        // leave. Empty materials end initialisation here, and any other mode sends no materials.
        if(mCurrentMode.equals("free")){
            if(TextUtils.isEmpty(mSelectorMaterials)){
                return;
            }
            Type listType = new TypeToken<List<MaterialsBean>>(){}.getType();
            List<MaterialsBean> list = new Gson().fromJson(mSelectorMaterials, listType);
            UnityInfo freeInfo = new UnityInfo();
            freeInfo.message = "selectMaterial";
            freeInfo.materials = list;
            sendUnityMessage(freeInfo);
            mTemplateIsLoaded = false;

        } else if(mCurrentMode.equals("template")){
            if(TextUtils.isEmpty(mSelectorMaterials)){
                return;
            }
            Type listType = new TypeToken<List<MaterialsBean>>(){}.getType();
            List<MaterialsBean> list = new Gson().fromJson(mSelectorMaterials, listType);
            UnityInfo templateInfo = new UnityInfo();
            templateInfo.message = "selectMaterial";
            templateInfo.materials = list;
            sendUnityMessage(templateInfo);
            mTemplateIsLoaded = true;
        }
    }

    public String getCurrentMode() {
        return mCurrentMode;
    }

    public int getCurrentType() {
        return mCurrentType;
    }

    public void setSelectorMaterials(String selectorMaterials) {
        mSelectorMaterials = selectorMaterials;
    }

    public String getSelectorMaterials(){
        return mSelectorMaterials;
    }

    public int getCurrentStyle(){
        return mCurrentStyle;
    }

    /**
     * For example, ("template", 2, json) ends with type 4 and style 1. ("free", -1, json) keeps
     * the previous type and sets style 0.
     */
    public void setCurrentUnityData(String currentMode, int currentMaterialType, String selectorMaterials){
        LogUtils.i(TAG, mCurrentMode + "  " + mCurrentType + "  " + mSelectorMaterials);
        LogUtils.d(TAG, currentMode + "  " + currentMaterialType + "  " + selectorMaterials);
        mCurrentMode = currentMode;
        mSelectorMaterials = selectorMaterials;

        // -1 means the caller has no type, so the previous one is kept.
        if (currentMaterialType != -1) {
            mCurrentType = currentMaterialType;
        }

        // Template mode always forces type 4, overriding any type just passed in.
        if (mCurrentMode.equals("template")) {
            mCurrentStyle = 1;
            mCurrentType = 4;
        } else {
            mCurrentStyle = 0;
        }
    }

    /**
     * Read by UnityPlayerActivity.onNewIntent to decide whether a reused player must be
     * re-initialised.
     */
    public boolean isInitUnity = false;
    public void startUnityMaker(BaseActivity activity, boolean isInitUnity) {
        this.isInitUnity = isInitUnity;
        activity.startActivitys(UnityPlayerActivity.class, null);
    }

    /**
     * 拷贝文件到目标文件夹
     */
    public boolean copyFile(File sourceFile, String targetDir) {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        boolean isSuccess = false;
        try {
            String sourceFileName = sourceFile.getName();
            File targetFile = new File(targetDir);
            if(!targetFile.exists()){
                targetFile.mkdirs();
            }

            // The name is appended to targetDir without a separator, so targetDir must already end
            // with one.
            targetFile = new File(targetDir + sourceFileName);
            // Any existing file of the same name is replaced rather than appended to.
            if (targetFile.exists()) {
                targetFile.delete();
            }
            targetFile.createNewFile();

            FileInputStream fileInputStream = new FileInputStream(sourceFile);
            inChannel = fileInputStream.getChannel();
            outChannel = new FileOutputStream(targetFile).getChannel();
            // Copies from offset 0 for the source's full size in one channel-to-channel transfer.
            inChannel.transferTo(0, inChannel.size(), outChannel);

            isSuccess = true;
            inChannel.close();
            outChannel.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any exception, such as a missing source, returns false, and the caller then skips the
        // media scan and toast.
        return isSuccess;
    }

    public void sendUnityMessage(UnityInfo unityInfo) {
        // Only the message type is logged, the payload may carry the access token
        LogUtils.d(TAG, "send unity msg: ------------" + unityInfo.message);
        // Goes to the Unity GameObject and method both named "AcceptCommand". Gson leaves out null
        // fields by default, so each message carries only the fields its caller set.
        UnityPlayer.UnitySendMessage("AcceptCommand", "AcceptCommand", new Gson().toJson(unityInfo));
    }
}
