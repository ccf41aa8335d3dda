/*
 * Tests the play-list page, the first page of the device details screen. The helpers build the
 * details screen with the device as its "info" extra and find the DetailsPlayListFragment among
 * the activity's fragments. Lists are added to PlaylistApi's state for the device and pulled in
 * with a refresh. New lists come from an EditDialog and a TipsDialogFragment confirms making one
 * current. Row and button clicks are checked through the intents they start. Other tests detach
 * and recreate the page and the screen, and expire the tokens to make the report or the read fail.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.playlist;

import static com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.playlist.PlSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.DeviceDetailsActivity;
import com.belnetia.dseelabsuperapp.dialog.EditDialog;
import com.belnetia.dseelabsuperapp.dialog.TipsDialogFragment;
import com.belnetia.dseelabsuperapp.model.info.Device;
import com.belnetia.dseelabsuperapp.model.info.DevicePlayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

import standin.CloudServer;
import standin.PlaylistApi;

/** The device details' first page: the device's play lists, refreshed, created and made current; a list and the files open. */
@RunWith(RobolectricTestRunner.class)
public class DetailsPlayListFragmentTest {

    /**
     * setup() takes the activity through create, start and resume, so its fragments and their
     * views exist when this returns.
     */
    private static DeviceDetailsActivity details(Device device) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceDetailsActivity.class).putExtra("info", device);
        return Robolectric.buildActivity(DeviceDetailsActivity.class, intent).setup().get();
    }

    /**
     * Returns the view of the first DetailsPlayListFragment among the activity's fragments and
     * throws an AssertionError when there is none.
     */
    private static View page(DeviceDetailsActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DetailsPlayListFragment) return f.getView();
        }
        throw new AssertionError("no play list page");
    }

    /**
     * Reads the list name from a row that the adapter binds fresh for that position.
     */
    private static String name(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.playListName)).getText().toString();
    }

    @Test
    public void listRefreshCreateAndMakeCurrent() throws Exception {
        Device device = signInWithDevice("pl_lists", 7101);
        DeviceDetailsActivity activity = details(device);
        View page = page(activity);
        ListView list = page.findViewById(R.id.playList);
        // A new device starts with exactly one list, named "default".
        assertTrue(TestUi.later(() -> count(list) == 1));
        assertEquals("default", name(list, 0));

        // the device reports another list: a pull to refresh shows it
        PlaylistApi.state(7101).playlists.put("show.txt", new ArrayList<>());
        TestUi.pull(page.findViewById(R.id.refreshLayout));
        assertTrue(TestUi.later(() -> count(list) == 2));

        // a new list: spaces become "_" and ".txt" is added; the same name again is refused
        page.findViewById(R.id.addListBtn).performClick();
        EditDialog create = dialog(activity, EditDialog.class);
        ((EditText) create.getView().findViewById(R.id.dialogs_edit)).setText("my show");
        press(activity, EditDialog.class, true);
        // The new list is the third row, after "default" and "show".
        assertTrue(TestUi.later(() -> count(list) == 3));
        assertEquals("my_show", name(list, 2));
        page.findViewById(R.id.addListBtn).performClick();
        ((EditText) dialog(activity, EditDialog.class).getView().findViewById(R.id.dialogs_edit)).setText("show");
        press(activity, EditDialog.class, true);
        assertEquals(activity.getString(R.string.dl_repeat_file_name), ShadowToast.getTextOfLatestToast());
        // Still 3 lists: the refused name added nothing to the device state.
        assertEquals(3, PlaylistApi.state(7101).playlists.size());

        // make "show" current
        row(list, 1).findViewById(R.id.playBtn).performClick();
        // Making a list current needs the tips dialog to be confirmed first.
        press(activity, TipsDialogFragment.class, true);
        // The adapter's item for row 1 carries the enable flag once the device state has been read
        // back.
        assertTrue(TestUi.later(() -> ((DevicePlayList.PlayList) list.getAdapter().getItem(1)).enable));
        assertEquals("show.txt", PlaylistApi.state(7101).enabled);

        // a row opens the list, the files button the device's files
        row(list, 1).findViewById(R.id.playItemLayout).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call below sees the
        // files button's intent and not this one.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(7101, open.getIntExtra("deviceId", -1));
        assertEquals("show.txt", open.getStringExtra("name"));
        // "status" is true because "show.txt" was just made current.
        assertTrue(open.getBooleanExtra("status", false));
        page.findViewById(R.id.videoImgBtn).performClick();
        // The files screen gets the device id under "id", not under "deviceId" as the list screen
        // does.
        assertEquals(7101, shadowOf(activity).getNextStartedActivity().getIntExtra("id", -1));

    }

    /**
     * Like page() but returns the fragment itself, so tests can reach its fields and detach it.
     */
    private static DetailsPlayListFragment fragment(DeviceDetailsActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DetailsPlayListFragment) return (DetailsPlayListFragment) f;
        }
        throw new AssertionError("no play list page");
    }

    @Test
    public void itsViewOrTheScreenMadeAgainShowsTheLists() throws Exception {
        Device device = signInWithDevice("pl_again", 7102);
        // The ActivityController is kept, because recreate() is called on it further down.
        ActivityController<DeviceDetailsActivity> screen = Robolectric.buildActivity(DeviceDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceDetailsActivity.class).putExtra("info", device)).setup();
        DetailsPlayListFragment page = fragment(screen.get());
        assertTrue(TestUi.later(() -> count((ListView) page.getView().findViewById(R.id.playList)) == 1));
        FragmentManager fm = screen.get().getSupportFragmentManager();
        // Detaching and attaching again with commitNow tears down the fragment's view and builds a
        // new one at once.
        fm.beginTransaction().detach(page).commitNow();
        fm.beginTransaction().attach(page).commitNow();
        TestUi.settle();
        // turned, the screen comes back with its pages, the device's lists on the first
        screen.recreate();
        // After recreate the old fragment object is stale, so the list is looked up on the new
        // activity.
        ListView lists = page(screen.get()).findViewById(R.id.playList);
        assertTrue(TestUi.later(() -> count(lists) == 1));
        TestUi.settle();
    }

    @Test
    public void aFailedReportOrReadEndsTheSpinnerAndTheDialog() throws Exception {
        DeviceDetailsActivity activity = details(signInWithDevice("pl_fail", 7103));
        DetailsPlayListFragment page = fragment(activity);
        SwipeRefreshLayout refresh = page.getView().findViewById(R.id.refreshLayout);
        assertTrue(TestUi.later(() -> count((ListView) page.getView().findViewById(R.id.playList)) == 1));
        Map<String, String> saved = TestUi.expireTokens();
        // The spinner is turned on by hand so the test can see the failure path turn it off again.
        refresh.setRefreshing(true); // pulled down: the report fails
        TestUi.pull(refresh);
        // Both the loading dialog and the spinner must be down after the failed report.
        assertTrue(TestUi.later(() -> !page.mLoadingDialog.isShowing() && !refresh.isRefreshing()));
        assertEquals(activity.getString(R.string.dl_fetch_resource_error), ShadowToast.getTextOfLatestToast());
        CloudServer.TOKENS.putAll(saved);
        // With the tokens back the report succeeds; the read that follows it is made to fail
        // below.
        refresh.setRefreshing(true); // the report goes, then the read fails
        TestUi.pull(refresh);
        // answered() waits for the report without moving the clock, so the delayed read is still
        // pending and the dialog is still up.
        PlayListActivityTest.answered();
        assertTrue(page.mLoadingDialog.isShowing());
        // The tokens are expired only now, between the report and the read, so only the read
        // fails.
        saved = TestUi.expireTokens();
        assertTrue(TestUi.later(() -> !page.mLoadingDialog.isShowing() && !refresh.isRefreshing()));
        CloudServer.TOKENS.putAll(saved);
    }
}
