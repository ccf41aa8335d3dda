/*
 * A request is built in three steps: newRequest sets the URL and Authorization header, body makes
 * the payload, and parse turns the reply into a ResponseInfo. CLIENT and GSON are static and
 * shared by every caller, while mToken belongs to each HttpHelper instance, so a token set here
 * never reaches HttpManager2.
 */
package com.belnetia.dseelabsuperapp.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 同步请求（在调用线程上执行），也放着 HttpManager2 共用的请求体构造与应答解析。
 */
public class HttpHelper {

    /**
     * One client serves both classes, so they share its connection pool and these timeouts.
     */
    static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Gson GSON = new Gson();

    /**
     * Starts as "", which makes newRequest send no Authorization header until setToken is called.
     */
    private String mToken = "";

    /**
     * @param token 完整的 Authorization 头（HttpManager2.getToken()，"Bearer xxx"，未登录为 ""）
     */
    public void setToken(String token) {
        mToken = token == null ? "" : token;
    }

    /**
     * 同步 POST。服务器的业务错误码放在返回值的 code 里；网络错误、HTTP 错误或应答无法解析时抛出 IOException。
     */
    public ResponseInfo postRequest(String url, HashMap<String, Object> params, RequestType type) throws IOException {
        // execute() blocks, so this must run off the Android main thread, where a network call
        // throws NetworkOnMainThreadException. Try-with-resources closes the response even if
        // parse throws.
        Request request = newRequest(url, mToken).post(body(params, type)).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            return parse(response);
        }
    }

    static Request.Builder newRequest(String url, String token) {
        Request.Builder builder = new Request.Builder().url(url);
        if (!TextUtils.isEmpty(token)) {
            // The token is used as the whole header value, such as "Bearer abc".
            builder.header("Authorization", token);
        }
        return builder;
    }

    /**
     * Json：参数组成一个 JSON 对象（数组、列表、对象由 Gson 转换）；Form：表单，数组与列表以逗号连接。值为 null 的参数不发送。
     */
    static RequestBody body(HashMap<String, Object> params, RequestType type) {
        // Null params give an empty form here and "{}" in the JSON branch, so a body always
        // exists. For example, ids = int[]{1,2} is sent as {"ids":[1,2]} in JSON and as ids=1,2 in
        // a form.
        if (type == RequestType.Form) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    if (e.getValue() != null) {
                        form.add(e.getKey(), text(e.getValue()));
                    }
                }
            }
            return form.build();
        }
        JsonObject json = new JsonObject();
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                Object value = e.getValue();
                if (value == null) {
                    continue;
                }
                // TextView.getText() 之类的 CharSequence 按文字发送
                json.add(e.getKey(), GSON.toJsonTree(value instanceof CharSequence ? value.toString() : value));
            }
        }
        return RequestBody.create(JSON, json.toString());
    }

    /**
     * 查询参数、表单字段的文字：数组与集合以逗号连接
     */
    static String text(Object value) {
        // value must not be null, because getClass below would throw; both callers drop null
        // entries first.
        if (value instanceof Collection) {
            return join(((Collection<?>) value).toArray());
        }
        // Array reflection also covers primitive arrays. int[]{1,2,3} cannot be cast to Object[]
        // but becomes "1,2,3" here, and an empty array gives "".
        if (value.getClass().isArray()) {
            Object[] items = new Object[Array.getLength(value)];
            for (int i = 0; i < items.length; i++) {
                items[i] = Array.get(value, i);
            }
            return join(items);
        }
        return String.valueOf(value);
    }

    /**
     * Items are joined with commas and no spaces; a null element becomes "null" through
     * StringBuilder.append.
     */
    private static String join(Object[] items) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(items[i]);
        }
        return sb.toString();
    }

    /**
     * 解析应答信封 {"code":..,"message":..,"data":..}
     */
    static ResponseInfo parse(Response response) throws IOException {
        // A non-2xx status fails before the body is read, so an error page never reaches the JSON
        // parser.
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code() + " " + response.message());
        }
        String text = response.body() == null ? "" : response.body().string();
        // Empty, non-JSON or non-object text, or a code that is not a number, raises a
        // RuntimeException that becomes an IOException carrying the text.
        try {
            JsonObject envelope = JsonParser.parseString(text).getAsJsonObject();
            ResponseInfo info = new ResponseInfo();
            JsonElement code = envelope.get("code");
            // A missing or null code counts as 0, which HttpManager2 treats as success.
            info.code = code == null || code.isJsonNull() ? 0 : code.getAsInt();
            JsonElement message = envelope.get("message");
            info.message = message == null || message.isJsonNull() ? "" : message.getAsString();
            JsonElement data = envelope.get("data");
            if (data != null && !data.isJsonNull()) {
                // Primitive data is unwrapped and anything else is kept as JSON text. "data":"ok"
                // gives ok, "data":12 gives 12, and "data":{"id":5} gives {"id":5}.
                info.data = data.isJsonPrimitive() ? data.getAsString() : data.toString();
            }
            return info;
        } catch (RuntimeException e) {
            throw new IOException("bad reply: " + text, e);
        }
    }
}
