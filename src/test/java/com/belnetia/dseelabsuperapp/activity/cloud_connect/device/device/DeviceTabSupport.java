/*
 * Shared helpers for the device tab's Robolectric tests. device() binds a device to a user in
 * DeviceApi.DEVICES, open() builds and sets up a screen and records its controller in OPEN, and
 * closeAll() tears all recorded screens down after each test. Screens are reached the way a user
 * reaches them: home() opens the device tab, details() taps the only card, and next() opens
 * whatever the last screen started. The grid helpers size and lay out the RecyclerView by hand so
 * that view holders exist, and the dialog helpers idle the main looper so shown fragments are
 * present before they are searched.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.activity.HomeActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.device.HomeDeviceFragment;
import com.belnetia.dseelabsuperapp.dialog.TipsDialogFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.DeviceApi;

/** What the device tab's tests share: a signed-in user with devices, the home screen on its device tab, cards, dialogs. */
public final class DeviceTabSupport {

    private DeviceTabSupport() {
    }

    /** A device bound to the user on the stand-in. */
    public static DeviceApi.Device device(String user, int id, String sn, String name) {
        // The device is stored with put, which replaces any device already stored under the same
        // id.
        DeviceApi.Device d = new DeviceApi.Device();
        d.id = id;
        d.owner = user;
        d.sn = sn;
        d.name = name;
        DeviceApi.DEVICES.put(id, d);
        return d;
    }

    /**
     * Holds the controllers of every screen opened through open(), in opening order; the list is
     * static, so closeAll must clear it between tests.
     */
    private static final List<ActivityController<? extends Activity>> OPEN = new ArrayList<>();

    /** The home screen opened on the device tab (page 2), as a saved login lands and the user taps it. */
    public static HomeActivity home() {
        return open(HomeActivity.class, new Intent().putExtra("type", 2));
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // the returned screen is ready to be tapped.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        OPEN.add(c);
        return c.get();
    }

    /** The screen that the activity started last, created and resumed (as TestUi.next, and closed by closeAll). */
    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Returns null when nothing was started; otherwise the started Intent is passed to open(),
        // so the new screen gets its extras and is closed by closeAll.
        return intent == null ? null : open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Closes the screens a test opened, so that none of them still hears the next test's events. */
    public static void closeAll() throws Exception {
        // Pending work settles first; then screens are destroyed newest first, so a screen opened
        // from another is closed before the one beneath it.
        TestUi.settle();
        for (int i = OPEN.size() - 1; i >= 0; i--) {
            try {
                // Each screen goes through pause, stop and destroy in lifecycle order, and a
                // failure for one screen does not keep the others from closing.
                OPEN.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already gone
            }
        }
        OPEN.clear();
    }

    /**
     * Only the activity's top-level fragments are searched; an AssertionError fails the test when
     * the tab is absent.
     */
    public static HomeDeviceFragment deviceTab(FragmentActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeDeviceFragment) return (HomeDeviceFragment) f;
        }
        throw new AssertionError("no device tab");
    }

    public static View listView(FragmentActivity home) {
        // The list is a child fragment of the tab, so it is found through the tab's child fragment
        // manager.
        for (Fragment f : deviceTab(home).getChildFragmentManager().getFragments()) {
            if (f instanceof DeviceListFragment) return f.getView();
        }
        throw new AssertionError("no device list");
    }

    /** the grid inside a CustomRecycleView */
    public static RecyclerView grid(View root) {
        RecyclerView rv = root.findViewById(R.id.recyclerView).findViewById(R.id.widget_recycler_view);
        layout(rv);
        return rv;
    }

    /** a window of 480 x 300 px: a few rows of cards, the rest below */
    private static void layout(RecyclerView rv) {
        // EXACTLY specs force 480 by 300 px whatever the parent offers; the layout call then binds
        // as many cards as fit.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 300);
    }

    public static View card(RecyclerView grid, int position) {
        // scrollToPosition only records the wanted position; the layout pass after it binds that
        // position's holder, and without that pass findViewHolderForAdapterPosition returns null.
        grid.scrollToPosition(position);
        layout(grid);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The details of the user's only device, opened by a tap on its card in the device list. */
    public static DeviceDetailsActivity details() throws Exception {
        HomeActivity home = home();
        View list = listView(home);
        // The result of until is not asserted here; if the count never reaches "(1)", the card
        // lookup below fails instead.
        TestUi.until(() -> ((TextView) list.findViewById(R.id.deviceName)).getText().toString().endsWith("(1)"));
        card(grid(list), 0).findViewById(R.id.bgLayout).performClick();
        // The card tap only records a started Intent in the shadow, and next() builds the details
        // screen from that Intent.
        return (DeviceDetailsActivity) next(home);
    }

    /** The fragment of that type the activity shows (a dialog, a page), or null. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // The main looper moves on 10 ms so that a dialog just shown is added before the list is
        // searched; the first fragment of the type is returned.
        idleFor(10);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** Picks a row of the choice-list dialog (play interval, speed) shown last. */
    public static void choose(FragmentActivity activity, Class<? extends Fragment> dialog, int position) {
        ListView rows = fragment(activity, dialog).getView().findViewById(R.id.dialogs_list);
        // A row view is built from the adapter for the position and clicked with the position as
        // its id, which runs the dialog's item listener as a tap would.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
    }

    /** The last popup window's item. */
    public static View popupItem(int id) {
        // Reads Robolectric's latest popup window for the application, so it must be called after
        // the tap that shows the popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** Presses OK (or cancel) on the tips dialog shown last. */
    public static void answerTips(FragmentActivity activity, boolean ok) {
        // The first idle lets the dialog be added. The last TipsDialogFragment in the list is
        // taken, and the closing idle runs whatever the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        TipsDialogFragment dialog = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TipsDialogFragment) dialog = (TipsDialogFragment) f;
        }
        if (dialog == null) throw new AssertionError("no tips dialog");
        dialog.getView().findViewById(ok ? R.id.dialogs_ok : R.id.dialogs_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long ms) {
        // Moves the main looper's clock forward by ms and runs the tasks that fall due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
