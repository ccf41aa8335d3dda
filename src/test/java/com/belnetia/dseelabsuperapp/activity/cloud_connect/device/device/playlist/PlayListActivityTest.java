/*
 * Tests the screen of one play list, opened with the extras the details page gives it. Items are
 * seeded in PlaylistApi's state for the device. The tests play an item, select and delete one,
 * change a count through the popup picker and delete a list that is not current. Items come from
 * three sources: cloud materials and packages in MineMaterialsActivity, the device's files in
 * VideoInPlayListActivity, and a local file picked and uploaded. Adding to a list that is not
 * current first asks to make it current. Failure tests expire the tokens and restore them
 * afterwards.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.playlist;

import static com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.playlist.PlSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.device.material.MineMaterialsActivity;
import com.belnetia.dseelabsuperapp.dialog.AddSourceDialog;
import com.belnetia.dseelabsuperapp.dialog.TipsDialogFragment;
import com.belnetia.dseelabsuperapp.net.HttpHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import standin.CloudServer;
import standin.PlaylistApi;

/** A play list's screen: items with counts, play one, change a count, select and delete, delete the list, add items. */
@RunWith(RobolectricTestRunner.class)
public class PlayListActivityTest {

    /** the list's screen as the details page opens it */
    static PlayListActivity open(int deviceId, String name, boolean current) {
        // "status" says whether the list is the device's current one; it decides whether adding
        // asks to make it current first.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayListActivity.class)
                .putExtra("deviceId", deviceId).putExtra("name", name).putExtra("status", current);
        return Robolectric.buildActivity(PlayListActivity.class, intent).setup().get();
    }

    /**
     * Option 0 opens cloud materials, 1 the device's files and 2 a local file, as the tests below
     * use them; any other value throws ArrayIndexOutOfBoundsException.
     */
    static void addFrom(PlayListActivity activity, int option) {
        activity.findViewById(R.id.addSourceLayout).performClick();
        dialog(activity, AddSourceDialog.class).getView().findViewById(
                new int[]{R.id.dialogs_option_0, R.id.dialogs_option_1, R.id.dialogs_option_2}[option]).performClick();
    }

    @Test
    public void itemsPlayCountSelectDeleteAndDeleteList() throws Exception {
        signInWithDevice("pl_items", 7201);
        PlaylistApi.DeviceState state = PlaylistApi.state(7201);
        // The counts 1, 0 and -1 cover a set count and the two special cases shown as loop play
        // and pass play.
        state.playlists.put("show.txt", new ArrayList<>(Arrays.asList(item("a.mp4", 1), item("b.mp4", 0), item("c.mp4", -1))));
        state.playlists.put("old.txt", new ArrayList<>());
        state.enabled = "show.txt";
        // With play index 1 the second row is the one playing.
        state.playIndex = 1;
        PlayListActivity activity = open(7201, "show.txt", true);
        ListView list = activity.findViewById(R.id.recyclerView);
        assertTrue(TestUi.later(() -> count(list) == 3));
        // The title leaves off the ".txt" of the list's name.
        assertEquals("show", ((TextView) activity.findViewById(R.id.titleTv)).getText().toString());
        // The item count is shown in full-width parentheses.
        assertEquals("（3）", ((TextView) activity.findViewById(R.id.sourceText)).getText().toString());
        assertEquals("x1", TestUi.text(row(list, 0), R.id.sourcePlayNum));
        assertEquals(activity.getString(R.string.dl_loop_play), TestUi.text(row(list, 1), R.id.sourcePlayNum));
        assertEquals(activity.getString(R.string.dl_pass_play), TestUi.text(row(list, 2), R.id.sourcePlayNum));
        int blue = activity.getResources().getColor(R.color.blue);
        // The playing row's name turns blue once the device state has been read.
        assertTrue(TestUi.later(() -> ((TextView) row(list, 1).findViewById(R.id.sourceName)).getCurrentTextColor() == blue));

        // play the third item
        row(list, 2).findViewById(R.id.sourceName).performClick();
        assertTrue(TestUi.later(() -> activity.getString(R.string.dl_switch_success).equals(ShadowToast.getTextOfLatestToast())));
        // Playing the third row sets the device's play index to its position, 2.
        assertEquals(2, state.playIndex);

        // select the second item and delete it
        row(list, 1).findViewById(R.id.selectorView).performClick();
        // Selecting a row switches the title to a selection count.
        assertEquals("1 selected", ((TextView) activity.findViewById(R.id.titleText)).getText().toString());
        activity.findViewById(R.id.deleteLayout).performClick();
        press(activity, TipsDialogFragment.class, true);
        assertTrue(TestUi.later(() -> count(list) == 2));
        // b.mp4 was removed and the order of the rest is kept.
        assertEquals(Arrays.asList("a.mp4x1", "c.mp4x-1"), itemNames(state.playlists.get("show.txt")));

        // the first item's count: the picker turned one step up, 1 -> 2
        row(list, 0).findViewById(R.id.sourcePlayNum).performClick();
        turnPickerOneUp();
        popup().findViewById(R.id.configText).performClick();
        assertTrue(TestUi.later(() -> state.playlists.get("show.txt").get(0).times == 2));
        assertEquals("x2", TestUi.text(row(list, 0), R.id.sourcePlayNum));
        assertEquals(Arrays.asList("a.mp4x2", "c.mp4x-1"), itemNames(state.playlists.get("show.txt")));

        // a list that is not current can be deleted
        PlayListActivity old = open(7201, "old.txt", false);
        old.findViewById(R.id.moreBtn).performClick();
        popup().findViewById(R.id.deleteDeviceTv).performClick();
        press(old, TipsDialogFragment.class, true);
        assertTrue(TestUi.later(old::isFinishing));
        assertFalse(state.playlists.containsKey("old.txt"));
        // the list's read, due 500 ms after its last report, is answered before the next test
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        TestUi.settle();
    }

    /**
     * The package counts 3 for material 7212, which is why m2.mp4 is expected with a count of 3 at
     * the end.
     */
    @Test
    public void addFromCloudMaterialsAndPackages() throws Exception {
        signInWithDevice("pl_addcloud", 7202);
        PlaylistApi.DeviceState state = PlaylistApi.state(7202);
        state.playlists.put("show.txt", new ArrayList<>());
        material("pl_addcloud", 7211, "m1.mp4");
        material("pl_addcloud", 7212, "m2.mp4");
        PlaylistApi.Package p = new PlaylistApi.Package();
        p.id = 7213;
        p.owner = "pl_addcloud";
        p.name = "pack";
        p.counts.put(7212, 3);
        PlaylistApi.PACKAGES.put(p.id, p);

        // the list is not current: it is made current first, then the cloud materials open
        PlayListActivity activity = open(7202, "show.txt", false);
        addFrom(activity, 0);
        // The list is not current, so the first thing shown is the tips dialog asking to make it
        // current; only after OK do the materials open.
        press(activity, TipsDialogFragment.class, true);
        // peekNextStartedActivity leaves the intent in place for TestUi.next to take below.
        assertTrue(TestUi.later(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertEquals("show.txt", state.enabled);
        MineMaterialsActivity mine = (MineMaterialsActivity) TestUi.next(activity);
        // The first fragment is the materials grid; the second, used further down, holds the
        // packages.
        RecyclerView materials = grid(mine.getSupportFragmentManager().getFragments().get(0).getView());
        assertTrue(TestUi.later(() -> count(materials) == 2));
        card(materials, 1).findViewById(R.id.selectorView).performClick();
        TextView add = mine.findViewById(R.id.widget_title_right);
        // The add button counts the selected cards.
        assertEquals("Add(1)", add.getText().toString());
        add.performClick();
        assertTrue(TestUi.later(mine::isFinishing));
        // Only the selected material is added, with a count of 1.
        assertEquals(Arrays.asList("m1.mp4x1"), itemNames(state.playlists.get("show.txt")));
        // Success is shown in a tips dialog, and dialogShown is polled until that dialog holds the
        // success text.
        assertTrue(TestUi.later(() -> dialogShown(activity)));

        // a package goes with its counts
        addFrom(activity, 0);
        MineMaterialsActivity again = (MineMaterialsActivity) TestUi.next(activity);
        again.findViewById(R.id.sourcesBtn).performClick();
        RecyclerView packages = grid(again.getSupportFragmentManager().getFragments().get(1).getView());
        assertTrue(TestUi.later(() -> count(packages) == 1));
        // A package is selected by clicking its image, not a selector view.
        card(packages, 0).findViewById(R.id.materialImg).performClick();
        again.findViewById(R.id.widget_title_right).performClick();
        assertTrue(TestUi.later(again::isFinishing));
        // The new entry is added after the existing one, and it keeps the package's count.
        assertEquals(Arrays.asList("m1.mp4x1", "m2.mp4x3"), itemNames(state.playlists.get("show.txt")));
    }

    /**
     * dialog() throws an AssertionError while no tips dialog exists yet; it is caught so the check
     * can be polled.
     */
    private static boolean dialogShown(PlayListActivity activity) {
        try {
            TipsDialogFragment tips = dialog(activity, TipsDialogFragment.class);
            return tips.getView() != null && activity.getString(R.string.dl_task_success).equals(
                    ((TextView) tips.getView().findViewById(R.id.dialogs_msg)).getText().toString());
        } catch (AssertionError e) {
            return false;
        }
    }

    @Test
    public void addFromDeviceFiles() throws Exception {
        signInWithDevice("pl_addfiles", 7203);
        PlaylistApi.DeviceState state = PlaylistApi.state(7203);
        state.files.addAll(Arrays.asList(item("x.mp4", 1), item("y.mp4", 1)));
        // x.mp4 is already in the list with a count of 2, so adding it again must be refused.
        state.playlists.put("show.txt", new ArrayList<>(Arrays.asList(item("x.mp4", 2))));
        PlayListActivity activity = open(7203, "show.txt", true);
        ListView list = activity.findViewById(R.id.recyclerView);
        assertTrue(TestUi.later(() -> count(list) == 1));

        addFrom(activity, 1);
        VideoInPlayListActivity files = (VideoInPlayListActivity) TestUi.next(activity);
        ListView grid = files.findViewById(R.id.sourceGrid);
        assertTrue(TestUi.later(() -> count(grid) == 2));
        grid.performItemClick(row(grid, 0), 0, 0);
        // Each item click toggles one file, so both are selected and the button reads Add(2).
        grid.performItemClick(row(grid, 1), 1, 1);
        TextView add = files.findViewById(R.id.widget_title_right);
        assertEquals("Add(2)", add.getText().toString());
        add.performClick();
        // The refused name is put in front of the repeat message.
        assertEquals("x.mp4" + files.getString(R.string.dl_repeat_file_name), ShadowToast.getTextOfLatestToast());
        assertTrue(TestUi.later(files::isFinishing));
        // x.mp4 keeps its count of 2; only y.mp4 is added, with 1.
        assertEquals(Arrays.asList("x.mp4x2", "y.mp4x1"), itemNames(state.playlists.get("show.txt")));
        // The list screen already shows both rows when the files screen is finishing, with no
        // further wait.
        assertEquals(2, count(list));
    }

    @Test
    public void addLocalFilesUploadedThenSent() throws Exception {
        signInWithDevice("pl_addlocal", 7204);
        PlaylistApi.DeviceState state = PlaylistApi.state(7204);
        state.playlists.put("show.txt", new ArrayList<>());
        File clip = new File(Files.createTempDirectory("pl").toFile(), "clip7204.mp4");
        // 2048 zero bytes, so the uploaded material's size can be told apart from the 1000 that
        // material() uses.
        Files.write(clip.toPath(), new byte[2048]);
        PlayListActivity activity = open(7204, "show.txt", false);

        // the list is made current first
        addFrom(activity, 2);
        press(activity, TipsDialogFragment.class, true);
        // For a local file the picker is started for a result, so the result-queue is peeked
        // instead.
        assertTrue(TestUi.later(() -> shadowOf(activity).peekNextStartedActivityForResult() != null));
        assertEquals("show.txt", state.enabled);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The picker's answer is delivered as if the user chose the temp file.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        Intent next = shadowOf(activity).getNextStartedActivity();
        // If the first started intent has no component it is skipped, and the one after it is
        // expected to be UploadListActivity.
        if (next.getComponent() == null) next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UploadListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(TestUi.later(() -> state.playlists.get("show.txt").size() == 1));
        assertEquals(Arrays.asList("clip7204.mp4x1"), itemNames(state.playlists.get("show.txt")));
        // The device file's id is the id of the material that the upload created.
        PlaylistApi.Material m = PlaylistApi.MATERIALS.get(Integer.valueOf(state.files.get(0).id));
        assertNotNull(m);
        assertEquals(2048, m.size);
        // pulled down, the list shows it, and it plays
        ListView list = activity.findViewById(R.id.recyclerView);
        // The list screen shows the new item only after a pull.
        TestUi.pull(activity.findViewById(R.id.refreshLayout));
        assertTrue(TestUi.later(() -> count(list) == 1));
        row(list, 0).findViewById(R.id.sourceName).performClick();
        assertTrue(TestUi.later(() -> activity.getString(R.string.dl_switch_success).equals(ShadowToast.getTextOfLatestToast())));
    }

    /** Waits, the clock standing still, until the calls on their way are answered (a delayed next step stays due). */
    static void answered() throws Exception {
        // CLIENT is a private static of HttpHelper, read by reflection to reach the OkHttp
        // dispatcher.
        Field client = HttpHelper.class.getDeclaredField("CLIENT");
        client.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) client.get(null)).dispatcher();
        // Done when no call is running and the main looper has nothing due; the clock is not
        // moved, so delayed work stays pending.
        TestUi.until(() -> calls.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void aFailedReportOrReadEndsTheSpinner() throws Exception {
        signInWithDevice("pl_fail2", 7205);
        PlaylistApi.state(7205).playlists.put("show.txt", new ArrayList<>(Arrays.asList(item("a.mp4", 1))));
        PlayListActivity activity = open(7205, "show.txt", true);
        assertTrue(TestUi.later(() -> count((ListView) activity.findViewById(R.id.recyclerView)) == 1));
        SwipeRefreshLayout refresh = activity.findViewById(R.id.refreshLayout);
        Map<String, String> saved = TestUi.expireTokens();
        refresh.setRefreshing(true); // pulled down: the report fails
        TestUi.pull(refresh);
        // Only the spinner is checked here; unlike the details page, no loading dialog is
        // involved.
        assertTrue(TestUi.later(() -> !refresh.isRefreshing()));
        assertEquals(activity.getString(R.string.dl_fetch_resource_error), ShadowToast.getTextOfLatestToast());
        CloudServer.TOKENS.putAll(saved);
        refresh.setRefreshing(true); // the report goes, then the read fails
        TestUi.pull(refresh);
        // The report is answered before the tokens are expired, so only the read fails.
        answered();
        saved = TestUi.expireTokens();
        assertTrue(TestUi.later(() -> !refresh.isRefreshing()));
        CloudServer.TOKENS.putAll(saved);
    }

    @Test
    public void aFailedAddFromDeviceFilesCanBeTriedAgain() throws Exception {
        signInWithDevice("pl_addfail", 7206);
        PlaylistApi.DeviceState state = PlaylistApi.state(7206);
        state.files.add(item("y.mp4", 1));
        state.playlists.put("show.txt", new ArrayList<>(Arrays.asList(item("x.mp4", 2))));
        // The files screen is opened directly; "obj" carries the items already in the list as
        // JSON, and "id" the device.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoInPlayListActivity.class)
                .putExtra("id", 7206).putExtra("name", "show.txt").putExtra("obj", "[{name:'x.mp4',times:2}]");
        VideoInPlayListActivity files = Robolectric.buildActivity(VideoInPlayListActivity.class, intent).setup().get();
        ListView grid = files.findViewById(R.id.sourceGrid);
        assertTrue(TestUi.later(() -> count(grid) == 1));
        // y.mp4 is the only file, so the first row is selected.
        grid.performItemClick(row(grid, 0), 0, 0);
        // With the tokens gone the first add fails.
        Map<String, String> saved = TestUi.expireTokens();
        files.findViewById(R.id.widget_title_right).performClick();
        assertTrue(TestUi.later(() -> files.getString(R.string.dl_setting_fail).equals(ShadowToast.getTextOfLatestToast())));
        // The tokens are restored before the second try, so it succeeds.
        CloudServer.TOKENS.putAll(saved);
        files.findViewById(R.id.widget_title_right).performClick();
        assertTrue(TestUi.later(files::isFinishing));
        assertEquals(files.getString(R.string.dl_setting_fail), ShadowToast.getTextOfLatestToast()); // no "already in the list"
        // y.mp4 is added exactly once, after the failed try and the successful one.
        assertEquals(Arrays.asList("x.mp4x2", "y.mp4x1"), itemNames(state.playlists.get("show.txt")));
    }
}
