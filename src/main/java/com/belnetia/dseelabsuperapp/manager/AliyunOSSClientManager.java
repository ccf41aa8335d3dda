/*
 * Uploads a local file in two steps. upLoadFile asks the server to sign an object name and content
 * type, then putFile sends the file's bytes with an HTTP PUT to the signed URL that comes back.
 * The PUT runs on a single background thread, so uploads go out one after another, in the order
 * their signatures arrive. notifyResult posts every outcome to the main thread: success with the
 * object id, or false with -1 on any failure. The listener used is the one set before upLoadFile
 * was called; setting another later does not redirect an upload already started.
 */
package com.belnetia.dseelabsuperapp.manager;

import android.os.Handler;
import android.os.Looper;

import com.belnetia.dseelabsuperapp.model.info.UrlData;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.RequestType;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.utils.LogUtils;
import com.google.gson.Gson;

import java.io.File;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 上传文件到对象存储 (pictures: avatar, feedback), as UploadManager does: the cloud signs the object
 * name, then the bytes are PUT to the signed url. The listener hears, on the main thread, whether it
 * worked and the file object's id.
 */
public class AliyunOSSClientManager {
    private static final String TAG = "AliyunOSSClientManager";
    /**
     * Created when the class loads; every caller shares this instance, its listener and its
     * executor.
     */
    private final static AliyunOSSClientManager mInstance = new AliyunOSSClientManager();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread, so at most one PUT is in flight at a time.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Read only at the start of upLoadFile.
     */
    private OnUploadFileListener mListener;

    public static AliyunOSSClientManager getInstance() {
        return mInstance;
    }

    public interface OnUploadFileListener {
        void onListener(boolean success, int id);
    }

    public void setOnUploadFile(OnUploadFileListener listener) {
        mListener = listener;
    }

    public void upLoadFile(final String path) {
        // The listener set when the upload starts hears its result, so uploads running at the
        // same time each reach the listener set for them.
        final OnUploadFileListener listener = mListener;
        final File file = new File(path);
        // Guessed from the file name's extension, so "photo.jpg" gives "image/jpeg"; an unknown
        // extension gives null.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        // The PUT must carry the content type that was signed.
        final String contentType = type != null ? type : "image/png";
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("contentType", contentType);
        // Only the file name is sent, not its directory.
        params.put("objectName", file.getName());
        HttpManager2.getInstance().doPostRequest("manage-platform/rest/v3/fileObject/sign", params, RequestType.Json,
                new HttpManager2.OnHttpRequestListner() {
                    @Override
                    public void successful(ResponseInfo responseInfo) {
                        UrlData data = new Gson().fromJson(responseInfo.data, UrlData.class);
                        // A payload that parses to null ends the upload as a failure, and no PUT
                        // is sent.
                        if (data == null) {
                            notifyResult(listener, false, -1);
                        } else {
                            putFile(data, path, contentType, listener);
                        }
                    }

                    @Override
                    public void failed(int code, String errorMessage) {
                        LogUtils.e(TAG, "sign failed " + code + " " + errorMessage);
                        notifyResult(listener, false, -1);
                    }
                });
    }

    private void putFile(final UrlData data, final String path, final String contentType, final OnUploadFileListener listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                UploadManager uploadManager = UploadManager.getInstance();
                // A null result, such as from an unreadable file, is reported as a failure.
                byte[] bytes = uploadManager.getBytes(path);
                if (bytes == null) {
                    notifyResult(listener, false, -1);
                    return;
                }
                Request request = new Request.Builder().url(data.getSignedUrl())
                        .put(RequestBody.create(MediaType.parse(contentType), bytes)).build();
                // try-with-resources closes the response on every path.
                try (Response response = uploadManager.mClient.newCall(request).execute()) {
                    // A non-2xx status counts as a failure and reports -1 instead of the signed
                    // id.
                    notifyResult(listener, response.isSuccessful(), response.isSuccessful() ? data.getId() : -1);
                } catch (Exception e) {
                    LogUtils.e(TAG, "upload failed " + e.getMessage());
                    notifyResult(listener, false, -1);
                }
            }
        });
    }

    private void notifyResult(final OnUploadFileListener listener, final boolean success, final int id) {
        // Posting runs the callback on the main thread, whatever thread produced the result; with
        // a null listener, the result is dropped.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onListener(success, id);
                }
            }
        });
    }
}
