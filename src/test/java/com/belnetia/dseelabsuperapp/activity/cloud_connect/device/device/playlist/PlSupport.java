/*
 * Static helpers shared by the play list, materials and task tests. A user is signed in with a
 * bound device and receives a Device model built from it. Items and materials are created in
 * PlaylistApi's state, and the paused main looper is run for a set time. Rows are bound through
 * the adapter, and RecyclerView grids are laid out at a fixed 480 by 800 so their cells exist.
 * Dialogs are found among the activity's fragments, and the latest popup is reached through the
 * application's shadow. Most helpers idle the main looper so the work posted by a click has run
 * before the test looks.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.playlist;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.DeviceTabSupport;
import com.belnetia.dseelabsuperapp.model.info.Device;
import com.belnetia.dseelabsuperapp.widget.PickerView;
import com.google.gson.Gson;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.AccountApi;
import standin.DeviceApi;
import standin.PlaylistApi;

/** What the play list, materials and task tests share: a user with a device, waiting, rows, dialogs, popups. */
public final class PlSupport {

    /**
     * A private constructor; the class only holds static helpers.
     */
    private PlSupport() {
    }

    /** Signs the user in (token saved and in use) and binds a device with that id to it. */
    public static Device signInWithDevice(String user, int deviceId) throws Exception {
        AccountApi.User account = TestUi.signIn(user);
        // The serial and name built here never contain a quote, which the single-quoted JSON below
        // needs.
        DeviceApi.Device d = DeviceTabSupport.device(account.username, deviceId, "SN" + deviceId, "Fan " + deviceId);
        // Gson's fromJson reads leniently, so unquoted keys and single-quoted strings are
        // accepted; only id, serial and name are filled in.
        return new Gson().fromJson("{id:" + deviceId + ",deviceSn:'" + d.sn + "',deviceName:'" + d.name + "'}", Device.class);
    }

    public static PlaylistApi.Item item(String name, int times) {
        PlaylistApi.Item item = new PlaylistApi.Item();
        item.name = name;
        item.contentLength = "1000";
        item.times = times;
        // The id is the name, so two items with the same name also share an id.
        item.id = name;
        return item;
    }

    /** the entries as "name" + "x" + count */
    public static List<String> itemNames(List<PlaylistApi.Item> items) {
        List<String> names = new ArrayList<>();
        // For example a.mp4 with a count of 1 gives "a.mp4x1", and a count of -1 gives "c.mp4x-1".
        for (PlaylistApi.Item item : items) names.add(item.name + "x" + item.times);
        return names;
    }

    public static void idle(long ms) {
        // Moves the paused main looper's clock forward by ms and runs every task that falls due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** a row of a list view as its adapter binds it (with its click listeners) */
    public static View row(ListView list, int position) {
        // convertView is null on each call, so every call binds a new view, with the listeners the
        // adapter sets on it.
        return list.getAdapter().getView(position, null, list);
    }

    public static int count(ListView list) {
        // Gives 0 before any adapter is set, so polling code can call it before the first load.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** the dialog of that type added last */
    public static <T extends Fragment> T dialog(FragmentActivity activity, Class<T> type) {
        // The looper is idled first so that pending fragment transactions, such as a dialog being
        // shown, are committed.
        shadowOf(Looper.getMainLooper()).idle();
        T found = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // No break: the last matching fragment in the manager's list wins.
            if (type.isInstance(f)) found = type.cast(f);
        }
        if (found == null) throw new AssertionError("no " + type.getSimpleName());
        return found;
    }

    /** Presses OK or cancel on the dialog of that type shown last. */
    public static void press(FragmentActivity activity, Class<? extends Fragment> type, boolean ok) {
        dialog(activity, type).getView().findViewById(ok ? R.id.dialogs_ok : R.id.dialogs_cancel).performClick();
        // The idle runs what the click posted, so its effects are visible when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** the grid inside a CustomRecycleView, laid out */
    public static RecyclerView grid(View root) {
        RecyclerView rv = root.findViewById(R.id.recyclerView).findViewById(R.id.widget_recycler_view);
        // Exact specs and a layout are needed before the RecyclerView creates any child views;
        // without them it has no cells to find.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv;
    }

    public static int count(RecyclerView grid) {
        return grid.getAdapter() == null ? 0 : grid.getAdapter().getItemCount();
    }

    /** a cell of the grid, laid out */
    public static View card(RecyclerView grid, int position) {
        // Scrolling and then measuring and laying out again brings the cell at that position into
        // the laid-out range.
        grid.scrollToPosition(position);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, and
        // .itemView then throws.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A material of the user on the stand-in, as an upload leaves it. */
    public static PlaylistApi.Material material(String user, int id, String name) {
        PlaylistApi.Material m = new PlaylistApi.Material();
        m.id = id;
        m.owner = user;
        m.name = name;
        // Every material made here has size 1000.
        m.size = 1000;
        m.url = "http://cn.cloud-host.example/oss/" + id + "/" + name;
        // MATERIALS is keyed by the material's id, so a second call with the same id replaces the
        // first.
        PlaylistApi.MATERIALS.put(id, m);
        return m;
    }

    /** Turns the play-count picker of the popup shown last one step up (a count more), as a short drag does. */
    public static void turnPickerOneUp() throws Exception {
        PickerView picker = popup().findViewById(R.id.pickerView);
        // mItemHeight is private to PickerView and is read by reflection as the size of one step.
        Field height = PickerView.class.getDeclaredField("mItemHeight");
        height.setAccessible(true);
        float step = (float) height.get(picker);
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        // The finger goes up 0.7 of a step above where it went down, at the same moment; with a
        // step of 40 the up event lands at y 172.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 200 - step * 0.7f, 0));
        // 300 ms of looper time lets the picker settle on its new value.
        idle(300);
    }

    /** the content of the popup window shown last */
    public static View popup() {
        // getLatestPopupWindow throws a NullPointerException here if no popup has been shown yet.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }
}
