/*
 * Static helpers for the direct-connect tests. They start a local FanDevice and fake the phone's
 * Wi-Fi and DHCP so that the app sees this machine as the fan's gateway. They also connect
 * DeviceManager's command socket and drive widgets that a plain tap can't reach. start() must come
 * first; connected() and connectedSta() build on it, and stop() disconnects DeviceManager before
 * stopping the fan. DeviceManager is a singleton, so one connection is shared by every screen in a
 * test, and settle() relies on the fan answering its requests in order.
 */
package com.belnetia.dseelabsuperapp.activity.direct_connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.manager.DeviceManager;
import com.belnetia.dseelabsuperapp.manager.InitManager;
import com.belnetia.dseelabsuperapp.utils.PermissionUtils;
import com.google.gson.JsonParser;
import com.yanzhenjie.recyclerview.SwipeMenuView;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.DefaultItemTouchHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Collections;

import standin.FanDevice;

/** What the direct-connect tests share: the fan stand-in on this machine, the phone's Wi-Fi, the app's dialogs. */
public final class FanUi {

    private static final int LOCALHOST = 0x0100007F; // 127.0.0.1 as DhcpInfo holds it

    private FanUi() {
    }

    /** Starts the fan; the phone's Wi-Fi is the fan's own (its name as SSID, this machine as gateway). */
    public static FanDevice start(String name, String password, boolean sta) throws Exception {
        FanDevice fan = new FanDevice(name, password, sta);
        fan.start();
        Context app = RuntimeEnvironment.getApplication();
        InitManager.getmInstance().init(app); // as the home screen, where direct connection starts, does
        // Location permissions are granted up front so the app's permission checks pass without a
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.LOCATION_PERMISSIONS);
        DhcpInfo dhcp = new DhcpInfo();
        // Phone address and gateway both point at this machine, so whatever the app derives from
        // the gateway reaches the fan.
        dhcp.ipAddress = LOCALHOST;
        dhcp.gateway = LOCALHOST;
        dhcp.netmask = 0x000000FF;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        // In STA mode the phone is on a home network named HomeWifi; otherwise it is joined to the
        // fan, whose SSID is the fan's name.
        wifi(sta ? "HomeWifi" : name);
        return fan;
    }

    /** The SSID the phone is joined to. */
    public static void wifi(String ssid) {
        // WifiInfo has no public constructor, so the shadow's factory makes one whose SSID can
        // then be set.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** Joins the fan as the AP screen does (for the tests that start on the fan's home screen). */
    public static FanDevice connected(String name) throws Exception {
        FanDevice fan = start(name, "12345678", false);
        DeviceManager dm = DeviceManager.getmInstance();
        // false selects the access-point path; connectedSta passes true for the home-network path.
        dm.checkConnectDevice(name, false);
        // 99 is a value no callback reports, and the wait ends only when the callback's code is 0.
        int[] code = {99};
        dm.createCmdSocket((e, ip, psw, c) -> code[0] = c);
        assertTrue(TestUi.until(() -> code[0] == 0));
        return fan;
    }

    /** Joins the fan on the home network with its password, as the STA search does. */
    public static FanDevice connectedSta(String name, String password) throws Exception {
        FanDevice fan = start(name, password, true);
        DeviceManager.getmInstance().checkConnectDevice(name, true);
        // Fails the test unless the fan accepts the password.
        assertEquals(0, connect(password));
        return fan;
    }

    /** A fresh STA connection to the fan with that password: its code (0 done, -2 refused). */
    public static int connect(String password) {
        int[] code = {99};
        // Connects straight to the loopback address with the password; the callback's last
        // argument is the result code.
        DeviceManager.getmInstance().createCmdSocket(InetAddress.getLoopbackAddress().getHostAddress(), password, (e, ip, psw, c) -> code[0] = c);
        // Waits for any answer and returns it, so callers can also check a refusal (-2).
        assertTrue(TestUi.until(() -> code[0] != 99));
        return code[0];
    }

    public static void stop(FanDevice fan) {
        DeviceManager.getmInstance().disConnect();
        fan.stop();
    }

    /** One field of what the fan reports as its status. */
    public static int status(FanDevice fan, String field) {
        // Parses the fan's status JSON on every call and reads one field as an int; a field that
        // is missing throws.
        return JsonParser.parseString(fan.status()).getAsJsonObject().get(field).getAsInt();
    }

    /** The delete button of a row's swipe menu. */
    public static View swipeMenuItem(View row) {
        // Walks the row's views breadth-first and returns the first child of the first non-empty
        // SwipeMenuView, so the delete button must be the menu's first item.
        ArrayDeque<View> views = new ArrayDeque<>(Collections.singleton(row));
        while (!views.isEmpty()) {
            View v = views.poll();
            if (v instanceof SwipeMenuView && ((SwipeMenuView) v).getChildCount() > 0) return ((SwipeMenuView) v).getChildAt(0);
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views.add(((ViewGroup) v).getChildAt(i));
            }
        }
        // A row without menu items fails the test.
        throw new AssertionError("no swipe menu");
    }

    /** A long-press drag of row from onto row to, as the list's touch helper reports it. */
    public static void drag(SwipeRecyclerView list, int from, int to) throws Exception {
        // The list keeps its touch helper in a private field, read by reflection so the drag
        // callbacks can be called directly instead of faking touch events.
        Field field = SwipeRecyclerView.class.getDeclaredField("mItemTouchHelper");
        field.setAccessible(true);
        DefaultItemTouchHelper helper = (DefaultItemTouchHelper) field.get(list);
        TestUi.row(list, from);
        // Holders are looked up by adapter position, so both rows must already be laid out.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(from);
        // Drag selected, moved onto the target row, then back to idle: the same three reports the
        // helper gives for a finger drag, in that order.
        helper.getOnItemStateChangedListener().onSelectedChanged(holder, ItemTouchHelper.ACTION_STATE_DRAG);
        helper.getOnItemMoveListener().onItemMove(holder, list.findViewHolderForAdapterPosition(to));
        helper.getOnItemStateChangedListener().onSelectedChanged(holder, ItemTouchHelper.ACTION_STATE_IDLE);
    }

    /** Turns a picker by rows (positive: larger values), the way a finger does. */
    public static void turn(View picker, int rows) {
        long t = SystemClock.uptimeMillis();
        // One row is taken as 40 dp. At density 2, turning 2 rows gives step 80, so the finger
        // moves from y 200 up to y 40.
        float step = 40 * picker.getResources().getDisplayMetrics().density;
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 200 - rows * step, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 200 - rows * step, 0));
        // Half a second of simulated time lets the picker's scroll settle before its value is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The user picks a short video (made by ffmpeg in folder) in the picker that the screen opened. */
    public static void pickVideo(Activity activity, File folder) throws Exception {
        File clip = new File(folder, "clip.mov");
        // Makes a half-second 160x120 test clip at 10 frames a second, with output logged to
        // ffmpeg.log in the folder. The test fails if ffmpeg exits non-zero, and start() throws if
        // it can't be run.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10",
                "-t", "0.5", "-pix_fmt", "yuv420p", clip.getPath()).redirectErrorStream(true)
                .redirectOutput(new File(folder, "ffmpeg.log")).start();
        assertEquals(0, p.waitFor());
        // The screen must already have started its content picker; the clip's file URI is returned
        // to it as the result.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
    }

    /** The user slides the bar to progress and lets go. */
    public static void slide(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // setProgress alone does not run the listener's stop-tracking handler, so it is called as
        // a finger release would call it.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /** Waits until the fan answered every request the screens sent so far (they go in order). */
    public static void settle() {
        boolean[] done = {false};
        // A status request queued behind the earlier ones; its answer means every request before
        // it has been answered.
        DeviceManager.getmInstance().getDeviceStatus((result, data) -> done[0] = true);
        assertTrue(TestUi.until(() -> done[0]));
    }

    /** A view of the popup window last shown. */
    public static <V extends View> V popup(int id) {
        // Reads from the latest popup window shown anywhere in the app, whichever screen opened
        // it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** A view of the dialog last shown with that tag. */
    public static <V extends View> V dialog(Activity activity, String tag, int id) {
        // The wait does not fail if the fragment never appears; a missing fragment then makes
        // getDialog throw below. The activity must be a FragmentActivity.
        TestUi.until(() -> ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment f = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        return f.getDialog().findViewById(id);
    }
}
