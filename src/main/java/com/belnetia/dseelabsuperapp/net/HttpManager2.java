/*
 * Each call builds its URL from Url.BASE_USER_HOST_IP and path, reads the Authorization header
 * from getToken at build time, and enqueues on HttpHelper.CLIENT. HttpHelper.parse runs on
 * OkHttp's worker thread, and every outcome goes out through mHandler as one listener call per
 * request. The token and the handler live in this single shared instance, so setAccessToken must
 * come before a request for that request to carry the token.
 */
package com.belnetia.dseelabsuperapp.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belnetia.dseelabsuperapp.utils.LogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 异步请求：地址为 Url.BASE_USER_HOST_IP + path，带上登录 token；回调都在主线程。
 * 应答 code 为 0 时 successful(info)，否则 failed(code, data 不为空时为 data，否则为 message)；
 * 网络错误、HTTP 错误为 failed(-1, 错误信息)。
 */
public class HttpManager2 {

    private static final String TAG = "HttpManager2";
    private static final HttpManager2 mInstance = new HttpManager2();

    /**
     * Uses the main looper from the start, so callbacks work even if initContext is never called.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the raw token without a prefix; getToken adds "Bearer " each time a request is built.
     */
    private String mAccessToken = "";

    public interface OnHttpRequestListner {
        void successful(ResponseInfo info);

        void failed(int code, String msg);
    }

    public static HttpManager2 getInstance() {
        return mInstance;
    }

    /**
     * 回调投递到该 Activity 的主线程
     */
    public void initContext(Activity activity) {
        // An activity's main looper is the same main looper, so delivery stays on the main thread.
        // The latest call replaces the handler, and posts already queued on the old one still run.
        mHandler = new Handler(activity.getMainLooper());
    }

    /**
     * 保存登录 token（不带 "Bearer "），"" 表示退出登录
     */
    public void setAccessToken(String token) {
        mAccessToken = token == null ? "" : token;
    }

    /**
     * Authorization 头："Bearer token"，未登录时为 ""
     */
    public String getToken() {
        // "abc" gives "Bearer abc". "" gives "", and newRequest then sends no Authorization
        // header.
        return TextUtils.isEmpty(mAccessToken) ? "" : "Bearer " + mAccessToken;
    }

    /**
     * GET：参数放在查询串里（数组、列表以逗号连接），与 path 里已有的同名参数以这里的为准
     */
    public void doGetRequest(String path, HashMap<String, Object> params, OnHttpRequestListner listener) {
        HttpUrl url = HttpUrl.parse(Url.BASE_USER_HOST_IP + path);
        if (url == null) {
            // HttpUrl.parse returns null for text it cannot read as an http or https URL; the
            // failure is still posted rather than called inline.
            deliverFailed(listener, -1, "bad url: " + path);
            return;
        }
        HttpUrl.Builder builder = url.newBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (e.getValue() != null) {
                    // setQueryParameter replaces same-named parameters. With path "/list?page=1"
                    // and params page=2 and size=10, the URL ends with page=2 and size=10 only, in
                    // an order the HashMap decides.
                    builder.setQueryParameter(e.getKey(), HttpHelper.text(e.getValue()));
                }
            }
        }
        enqueue(HttpHelper.newRequest(builder.build().toString(), getToken()).get().build(), listener);
    }

    public void doPostRequest(String path, HashMap<String, Object> params, RequestType type, OnHttpRequestListner listener) {
        doBodyRequest("POST", path, params, type, listener);
    }

    public void doPutRequest(String path, HashMap<String, Object> params, RequestType type, OnHttpRequestListner listener) {
        doBodyRequest("PUT", path, params, type, listener);
    }

    public void doPatchRequest(String path, HashMap<String, Object> params, RequestType type, OnHttpRequestListner listener) {
        doBodyRequest("PATCH", path, params, type, listener);
    }

    public void doDeleteRequest(String path, HashMap<String, Object> params, RequestType type, OnHttpRequestListner listener) {
        doBodyRequest("DELETE", path, params, type, listener);
    }

    private void doBodyRequest(String method, String path, HashMap<String, Object> params, RequestType type, OnHttpRequestListner listener) {
        Request request;
        try {
            // Request.Builder.url throws IllegalArgumentException for an unreadable URL, and
            // catching it turns that into a failed(-1) callback. DELETE also gets a body, which is
            // "{}" when params is null.
            request = HttpHelper.newRequest(Url.BASE_USER_HOST_IP + path, getToken())
                    .method(method, HttpHelper.body(params, type)).build();
        } catch (IllegalArgumentException e) {
            deliverFailed(listener, -1, e.getMessage());
            return;
        }
        enqueue(request, listener);
    }

    private void enqueue(final Request request, final OnHttpRequestListner listener) {
        LogUtils.d(TAG, request.method() + " " + request.url());
        HttpHelper.CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(TAG, request.url() + " : " + e);
                deliverFailed(listener, -1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Runs on an OkHttp worker thread; info is final so the posted Runnable can
                // capture it.
                final ResponseInfo info;
                try {
                    info = HttpHelper.parse(response);
                } catch (IOException e) {
                    // Sending a parse error through onFailure reuses its log line and the -1 code.
                    onFailure(call, e);
                    return;
                } finally {
                    // The response is closed before any listener runs; parse has already read the
                    // body into a string.
                    response.close();
                }
                if (info.code != 0) {
                    // {"code":1001,"message":"expired"} gives failed(1001, "expired"). Adding
                    // "data":{"f":1} gives the JSON text {"f":1} instead.
                    deliverFailed(listener, info.code, info.data != null ? info.data : info.message);
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.successful(info);
                    }
                });
            }
        });
    }

    private void deliverFailed(final OnHttpRequestListner listener, final int code, final String msg) {
        // Failures are always posted, including those found before any network call, so a listener
        // never runs inside the call that started the request.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.failed(code, msg);
            }
        });
    }
}
