/*
 * Sends requests through HttpManager2 and HttpHelper to CloudServer. Extra routes registered here
 * echo back what arrived, to check how params are encoded as JSON, form or query, and how the
 * token is attached. The tests also check how the reply envelope becomes successful data or a
 * failed code and message. Reply records which callback ran and whether it ran on the main thread;
 * await idles the main looper until one did. Url.BASE_USER_HOST_IP is static state that some tests
 * change and put back.
 */
package com.belnetia.dseelabsuperapp.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belnetia.dseelabsuperapp.model.info.UserInfo;
import com.belnetia.dseelabsuperapp.utils.SPUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;

import standin.AccountApi;
import standin.CloudServer;

/**
 * HttpManager2 against the cloud stand-in: bodies, token, the reply envelope and main-thread callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpManager2Test {

    /** what a listener was called with */
    static class Reply implements HttpManager2.OnHttpRequestListner {
        ResponseInfo info;
        /**
         * Boxed so that null means failed was never called.
         */
        Integer code;
        String msg;
        /**
         * Set by whichever callback ran, and checked by await.
         */
        boolean onMain;

        @Override
        public void successful(ResponseInfo info) {
            this.info = info;
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void failed(int code, String msg) {
            this.code = code;
            this.msg = msg;
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }

        /** idles the main looper until a callback came */
        Reply await() throws InterruptedException {
            // The loop waits at most 1000 rounds of 10 ms, about 10 s, idling the looper so posted
            // callbacks can run.
            for (int i = 0; i < 1000 && info == null && code == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no callback", info != null || code != null);
            // Callbacks must arrive on the main thread, where listeners may touch views.
            assertTrue("callback off the main thread", onMain);
            return this;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        CloudServer.start();
        // echo routes: what the server received, with the caller's user name under "user"
        CloudServer.route("POST", "test/echo", call -> {
            if (call.user != null) call.params.put("user", new JsonPrimitive(call.user));
            return call.params;
        });
        // GET echo returns the params alone, for the query test.
        CloudServer.route("GET", "test/echo", call -> call.params);
        // This route fails on every call with code 4053 and a data map, to show how error data
        // reaches msg.
        CloudServer.route("DELETE", "test/order", call -> {
            HashMap<String, Object> data = new HashMap<>();
            data.put("existingOrderId", 7);
            throw new CloudServer.ApiError(4053, "order exists", data);
        });
        AccountApi.addUser("tester01", "secret99");
        // Every test expects this host, and the tests that change it set it back to this value.
        Url.BASE_USER_HOST_IP = "http://cn.cloud-host.example/";
    }

    @Test
    public void tokenIsSentOnceSetAndDroppedOnLogout() throws Exception {
        HttpManager2 http = HttpManager2.getInstance();
        String token = AccountApi.login("tester01");
        http.setAccessToken(token);
        // setAccessToken takes the bare token; getToken returns it with the "Bearer " prefix.
        assertEquals("Bearer " + token, http.getToken());
        Reply user = new Reply();
        http.doGetRequest("manage-platform/rest/v2/user", null, user);
        // The envelope's data field holds the user JSON, parsed here into UserInfo.
        assertEquals("tester01", new Gson().fromJson(user.await().info.data, UserInfo.class).getUser().getUserName());

        // An empty token logs out: the same request then fails with 401 through failed.
        http.setAccessToken("");
        Reply loggedOut = new Reply();
        http.doGetRequest("manage-platform/rest/v2/user", null, loggedOut);
        assertEquals(Integer.valueOf(401), loggedOut.await().code);
    }

    @Test
    public void failuresCarryTheServerCodeWithDataOrMessage() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("username", "tester01");
        params.put("password", "wrong");
        Reply login = new Reply();
        HttpManager2.getInstance().doPostRequest("aquarius/rest/v1/token", params, RequestType.Json, login);
        login.await();
        assertEquals(Integer.valueOf(AccountApi.WRONG_PASSWORD), login.code);
        // With no error data, msg is the server's message text.
        assertEquals("username or password invalid", login.msg);

        Reply order = new Reply();
        HttpManager2.getInstance().doDeleteRequest("test/order", null, RequestType.Json, order);
        order.await();
        assertEquals(Integer.valueOf(4053), order.code);
        // With error data, msg is that data as JSON text, so existingOrderId parses back as 7.
        assertEquals(7, new org.json.JSONObject(order.msg).getInt("existingOrderId"));

        // A loopback address the request cannot reach; the failure is reported as code -1.
        Url.BASE_USER_HOST_IP = "http://127.0.0.1:9/";
        Reply down = new Reply();
        HttpManager2.getInstance().doGetRequest("manage-platform/rest/v2/user", null, down);
        // The host is set back before the assertion, so a failure here cannot leave the bad host
        // for later tests.
        Url.BASE_USER_HOST_IP = "http://cn.cloud-host.example/";
        assertEquals(Integer.valueOf(-1), down.await().code);
    }

    @Test
    public void jsonBodyKeepsTypesAndFormJoinsLists() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        // A list, an int array and a string holding a space and '&' test how each body type
        // encodes them.
        params.put("deviceIds", Arrays.asList(3, 4));
        params.put("resourceIds", new int[]{5});
        params.put("name", "a b&c");
        Reply json = new Reply();
        HttpManager2.getInstance().doPostRequest("test/echo", params, RequestType.Json, json);
        JsonObject echo = JsonParser.parseString(json.await().info.data).getAsJsonObject();
        // The JSON body keeps numbers as numbers and collections as arrays.
        assertEquals("[3,4]", echo.get("deviceIds").toString());
        assertEquals("[5]", echo.get("resourceIds").toString());
        assertEquals("a b&c", echo.get("name").getAsString());

        Reply form = new Reply();
        HttpManager2.getInstance().doPostRequest("test/echo", params, RequestType.Form, form);
        echo = JsonParser.parseString(form.await().info.data).getAsJsonObject();
        // The form body joins a list with commas and encodes the name so the space and '&' arrive
        // intact.
        assertEquals("3,4", echo.get("deviceIds").getAsString());
        assertEquals("a b&c", echo.get("name").getAsString());
    }

    @Test
    public void getSendsParamsInQueryOverridingThePath() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("pageNo", 2);
        params.put("platform", new String[]{"android"});
        Reply reply = new Reply();
        // The path already has a query. The params are merged in, with pageNo=2 overriding
        // pageNo=1 and type=1 kept. The one-element String array is sent as its single value.
        HttpManager2.getInstance().doGetRequest("test/echo?pageNo=1&type=1", params, reply);
        JsonObject echo = JsonParser.parseString(reply.await().info.data).getAsJsonObject();
        assertEquals("2", echo.get("pageNo").getAsString());
        assertEquals("1", echo.get("type").getAsString());
        assertEquals("android", echo.get("platform").getAsString());
    }

    @Test
    public void regionPicksHostAndTabs() {
        // SPUtil is initialised before its stored values are read or written.
        SPUtil.init(RuntimeEnvironment.getApplication());
        // Area 1 picks the sg host and shows the store but neither all store types nor home; area
        // 0 picks the cn host and shows both.
        SPUtil.getInstance().putInt("sp_area_key", 1);
        Url.initHostIp(RuntimeEnvironment.getApplication());
        assertEquals("http://sg.cloud-host.example/", Url.BASE_USER_HOST_IP);
        assertTrue(Url.mStoreVisible);
        assertFalse(Url.mStoreAllType || Url.mHomeVisible);
        SPUtil.getInstance().putInt("sp_area_key", 0);
        Url.initHostIp(RuntimeEnvironment.getApplication());
        assertEquals("http://cn.cloud-host.example/", Url.BASE_USER_HOST_IP);
        assertTrue(Url.mStoreAllType && Url.mHomeVisible);
    }

    @Test
    public void helperPostsFormSynchronouslyWithToken() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("name", "clip.mp4");
        // HttpHelper keeps its own token, so the caller adds the "Bearer " prefix itself.
        HttpHelper helper = new HttpHelper();
        helper.setToken("Bearer " + AccountApi.login("tester01"));
        // postRequest blocks and returns the ResponseInfo directly, with no listener or looper
        // idling.
        ResponseInfo info = helper.postRequest(Url.BASE_USER_HOST_IP + "test/echo", params, RequestType.Form);
        JsonObject echo = JsonParser.parseString(info.data).getAsJsonObject();
        assertEquals("clip.mp4", echo.get("name").getAsString());
        // The echo route added "user", so the helper's token reached the server.
        assertEquals("tester01", echo.get("user").getAsString());
    }
}
