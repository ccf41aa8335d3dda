/*
 * Uploads local image and video files to cloud storage in three steps and keeps a per-file status
 * list for the UI. upLoadMaterialToCloud records the file as in progress and posts the list; a
 * pool thread then asks the server whether the name is taken. A free name leads to a request for a
 * signed URL, and the file bytes go to that URL in an HTTP PUT. Name checks and PUTs are each
 * gated by their own monitor and flag, so one of each runs at a time. Finished checks and uploads
 * report through notifySouceInfo, which posts an event and sets the entry's result to 0 for
 * success or -1 for failure.
 */
package com.belnetia.dseelabsuperapp.manager;

import android.text.TextUtils;

import com.belnetia.dseelabsuperapp.model.event.Event;
import com.belnetia.dseelabsuperapp.model.event.EventCode;
import com.belnetia.dseelabsuperapp.model.info.UploadInfo;
import com.belnetia.dseelabsuperapp.model.info.UrlData;
import com.belnetia.dseelabsuperapp.net.HttpHelper;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.RequestType;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.net.Url;
import com.belnetia.dseelabsuperapp.utils.EventBusUtils;
import com.belnetia.dseelabsuperapp.utils.LogUtils;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadManager {

    private static final String TAG = "HttpManager";
    /**
     * Overwritten by every upLoadMaterialToCloud call. putFile reports through it, so a PUT's
     * result goes to the listener of the latest call. The name check and signing steps report to
     * the listener passed with their own file.
     */
    private OnUploadListener mListener;
    private final static UploadManager mInstance = new UploadManager();
    private String mToken;
    public OkHttpClient mClient;
    /**
     * The pool has nine threads, but the check and upload monitors let only one name check and one
     * PUT proceed at a time; other tasks wait on their monitor.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(9);
    private Object mUploadObj = new Object();
    /**
     * mCheckNameObj with isChecking gates name checks, and mUploadObj with isUploading gates PUTs.
     */
    private Object mCheckNameObj = new Object();
    private boolean isChecking = false;
    private boolean isUploading = false;

    /**
     * Holds one entry per requested file, in request order. Result 1 means still running, 0
     * succeeded and -1 failed. Entries are removed only by clearAllSource.
     */
    private List<UploadInfo> mAllSource = new ArrayList<UploadInfo>();
    /**
     * Returns the live list rather than a copy, so callers see later status changes.
     */
    public List<UploadInfo> getAllSource() {
        return mAllSource;
    }
    /**
     * Refreshes mToken from HttpManager2 on every call and creates the shared OkHttpClient only on
     * first use; the instance itself is created eagerly.
     */
    public static UploadManager getInstance(){
        mInstance.mToken = HttpManager2.getInstance().getToken();
        if (mInstance.mClient == null) {
            mInstance.mClient = new OkHttpClient();
        }
        return mInstance;
    }

    public void clearAllSource() {
        mAllSource.clear();
    }

    public interface OnUploadListener {
       void onListener(boolean success, int id);
    }

    /**
     * An empty or null path is only logged: no entry is added and the listener is not called.
     * Otherwise the entry starts at result 1 and the whole list is posted with UPLOAD_NOTIFY. The
     * check then runs on a pool thread, so this method returns at once.
     */
    public void upLoadMaterialToCloud(String materialPath, boolean isVideo, OnUploadListener onUploadListener) {
        LogUtils.d(TAG, "upload --------- " + materialPath);
        mListener = onUploadListener;
        if (TextUtils.isEmpty(materialPath)) {
            LogUtils.e(TAG, "the path is erro");
            return;
        }

        File file = new File(materialPath);
        mAllSource.add(new UploadInfo(file.getName(), 1));
        EventBusUtils.sendEvent(new Event(EventCode.UPLOAD_NOTIFY, mAllSource));
        checkFileName(materialPath, isVideo, onUploadListener);
    }

    private void checkFileName(final String materialPath, final boolean isVideo, final OnUploadListener onUploadListener) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // The monitor is held for the whole request, including the reentrant blocks inside
                // checkFileNameRequest, so only one name check runs at a time.
                synchronized(mCheckNameObj) {
                    if (isChecking) {
                        try {
                            mCheckNameObj.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    isChecking = true;
                    checkFileNameRequest(materialPath, isVideo, onUploadListener);
                }
            }
        });
    }

    private void checkFileNameRequest(String materialPath, boolean isVideo, OnUploadListener onUploadListener) {
        File file = new File(materialPath);
        // The bare file name, without its directory, is sent as a form field; entries are later
        // matched by that same name.
        String url = Url.BASE_USER_HOST_IP + "manage-platform/rest/v2/material/name";
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("name", file.getName());
        HttpHelper helper = new HttpHelper();
        try {
            helper.setToken(HttpManager2.getInstance().getToken());
            ResponseInfo  responseInfo =  helper.postRequest(url, params, RequestType.Form);
            // Clears the flag and wakes a waiting check. The waiter proceeds only once this thread
            // leaves the outer synchronized block in checkFileName.
            synchronized (mCheckNameObj) {
                isChecking = false;
                mCheckNameObj.notifyAll();
            }
            // -201 means the name already exists: the file is marked failed, its caller told, and
            // nothing is uploaded.
            if (responseInfo.code == -201) {
                LogUtils.d(TAG, "文件已存在");
                responseInfo.message = file.getName() + responseInfo.message;
                notifySouceInfo(materialPath, -1);
                onUploadListener.onListener(false, -1);
            } else {
                startUploadFile(materialPath, isVideo, onUploadListener);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The server was not reached: the next name check may run, and this file fails.
            synchronized (mCheckNameObj) {
                isChecking = false;
                mCheckNameObj.notifyAll();
            }
            notifySouceInfo(materialPath, -1);
            onUploadListener.onListener(false, -1);
        }
    }

    /**
     * Asks the server for a signed URL for the object name, with a content type chosen from
     * isVideo. Gson parses the reply's data into UrlData.
     */
    private void startUploadFile(final String materialPath, final boolean isVideo, final OnUploadListener onUploadListener) {
            File file = new File(materialPath);
            HashMap<String, Object> params = new HashMap<String, Object>();
            // This content type must match the MediaType of the PUT in putFile; change both
            // together.
            if (isVideo) {
                params.put("contentType", "video/mp4");
            } else {
                params.put("contentType", "image/png");
            }
            params.put("objectName", file.getName());
            HttpManager2.getInstance().doPostRequest("manage-platform/rest/v3/fileObject/sign", params, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
                @Override
                public void successful(ResponseInfo responseInfo) {
                    UrlData data = new Gson().fromJson(responseInfo.data, UrlData.class);
                    // When the data parses to null, nothing further happens: the listener is not
                    // called and the entry keeps result 1.
                    if (data != null) {
                        startUpload(data, materialPath, isVideo);
                    }
                }

                @Override
                public void failed(int code, String errorMessage) {
                    // No signed URL: the file fails and its caller is told.
                    notifySouceInfo(materialPath, -1);
                    onUploadListener.onListener(false, -1);
                }
            });
    }

    private void startUpload(final UrlData urlData, final String materialPath, final boolean isVideo) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Uploads run one at a time; the flag is cleared and waiters woken only after
                // putFile returns.
                synchronized (mUploadObj) {
                    if (isUploading) {
                        try {
                            mUploadObj.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    isUploading = true;
                    // putFile runs the PUT synchronously, so the monitor stays held until the
                    // server answers or the call throws.
                    putFile(urlData, materialPath, isVideo);
                    isUploading = false;
                    mUploadObj.notifyAll();
                }
            }
        });

    }

    private void putFile(UrlData data, String materialPath, boolean isVideo) {
        try {
            LogUtils.d(TAG, "上传文件----  " + materialPath);
            byte[] bytes = getBytes(materialPath);
            // getBytes gave null, so the method returns without calling the listener or changing
            // the entry.
            if (bytes == null) {
                LogUtils.e(TAG, "the file is erro");
                return;
            }
            final Request request;
            RequestBody body;
            if (isVideo) {
                body = RequestBody.create(MediaType.parse("video/mp4"), bytes);
                request = new Request.Builder().url(data.getSignedUrl()).put(body).build();
            } else {
                body = RequestBody.create(MediaType.parse("image/png"), bytes);
                request = new Request.Builder().url(data.getSignedUrl()).put(body).build();
            }

            // execute blocks this pool thread, and the result is judged only by whether the status
            // is in the 2xx range.
            Response response = mClient.newCall(request).execute();
            if (response.isSuccessful()) {

                LogUtils.i(TAG, " response result :  文件上传成功");
                    // On success the listener receives the id from the signed-URL reply, and the
                    // entry becomes 0.
                    mListener.onListener(true, data.getId());
                    notifySouceInfo(materialPath, 0);
            } else {
                LogUtils.i(TAG, " response result :  上传错误");
                mListener.onListener(false, -1);
                notifySouceInfo(materialPath, -1);
            }
        } catch (IOException e) {
            // The PUT did not go through: the file fails and its caller is told.
            e.printStackTrace();
            mListener.onListener(false, -1);
            notifySouceInfo(materialPath, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts UPLOAD_SUCCESS_NOTIFY for result 0 and UPLOAD_FAILED_NOTIFY for any other value, each
     * carrying only the file name. It then sets that result on every entry with the same name, so
     * two uploads of a.png change together.
     */
    public void notifySouceInfo(String materialPath, int result) {
        File file = new File(materialPath);
        if (result == 0) {
            EventBusUtils.sendEvent(new Event(EventCode.UPLOAD_SUCCESS_NOTIFY, file.getName()));
        } else {
            EventBusUtils.sendEvent(new Event(EventCode.UPLOAD_FAILED_NOTIFY, file.getName()));
        }

        for (int i = 0; i < mAllSource.size(); i++) {
            UploadInfo info = mAllSource.get(i);
            if (info.name.equals(file.getName())) {
                info.result = result;
            }
        }
    }

    /**
     * Returns true when no entry has result 1, which includes an empty list; failed entries count
     * as complete.
     */
    public boolean isUploadComplete() {
        for (UploadInfo info : mAllSource) {
            if (info.result == 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks. Any exception, such as a missing file,
     * is printed and null is returned.
     */
    public byte[] getBytes(String filePath) {
        byte[] buffer = null;
        try {
            File file = new File(filePath);
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            buffer = bos.toByteArray();
            bos.close();
            fis.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return buffer;
    }
}
