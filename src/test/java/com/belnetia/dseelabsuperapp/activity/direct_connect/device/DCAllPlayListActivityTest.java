/*
 * Drives the all-play-lists screen against a connected fan and checks both its rows and the play
 * list files stored on the fan. The default play list "list" starts as the only row and is marked
 * current by a blue name. A created play list appears as a second row and as an empty file on the
 * fan. Switching the current play list also changes the name on an already open home screen.
 * Failures are forced by stopping the fan: a switch or delete must then close the loading dialog
 * and leave the rows as they were.
 */
package com.belnetia.dseelabsuperapp.activity.direct_connect.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.activity.direct_connect.FanUi;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.FanDevice;

/** The fan's play lists: the current one marked, made current, created, deleted. */
@RunWith(RobolectricTestRunner.class)
public class DCAllPlayListActivityTest {

    /**
     * Set by each test through FanUi.connected and handed to FanUi.stop in tearDown, whatever the
     * test's outcome.
     */
    private FanDevice fan;

    @After
    public void tearDown() {
        FanUi.stop(fan);
    }

    /** Whether the row shows as the current play list. */
    static boolean current(View row) {
        // Current means only that the name's text color equals the blue color resource; nothing
        // else on the row is checked.
        TextView name = row.findViewById(R.id.playListName);
        return name.getCurrentTextColor() == name.getResources().getColor(R.color.blue);
    }

    /** The user creates a play list of that name on the all-play-lists screen. */
    static void create(DCAllPlayListActivity activity, String name) {
        // The add entry opens an EditDialog. The name goes into its edit field and OK sends it.
        activity.findViewById(R.id.addPlaylistLayout).performClick();
        ((EditText) FanUi.dialog(activity, "EditDialog", R.id.dialogs_edit)).setText(name);
        // create returns without waiting for the fan, so callers poll the row count afterwards.
        FanUi.dialog(activity, "EditDialog", R.id.dialogs_ok).performClick();
    }

    @Test
    public void createsMakesCurrentAndDeletesPlayLists() throws Exception {
        fan = FanUi.connected("BelneTia_60H_0701");
        // The home screen is built first and kept, so the check below can see it follow the switch
        // of play list.
        DCDeviceDetailsActivity home = Robolectric.buildActivity(DCDeviceDetailsActivity.class).setup().get();
        DCAllPlayListActivity activity = Robolectric.buildActivity(DCAllPlayListActivity.class).setup().get();
        SwipeRecyclerView list = activity.findViewById(R.id.recyclerView);
        // Waits until the single default row is there and is also marked current.
        assertTrue(TestUi.until(() -> list.getAdapter().getItemCount() == 1 && current(TestUi.row(list, 0))));
        assertEquals("list", ((TextView) TestUi.row(list, 0).findViewById(R.id.playListName)).getText().toString());

        create(activity, "party night");
        assertTrue(TestUi.until(() -> list.getAdapter().getItemCount() == 2));
        // "party night" is stored as party_night.txt, with the space turned into an underscore and
        // .txt appended; the new file is empty.
        assertEquals("", fan.playList("party_night.txt"));

        // Row 0 is still the current play list, so its delete is refused with the
        // dl_playlist_cannot_delete tip.
        FanUi.swipeMenuItem(TestUi.row(list, 0)).performClick();
        TextView refusal = FanUi.dialog(activity, "TipsDialogFragment", R.id.dialogs_msg);
        assertEquals(activity.getString(R.string.dl_playlist_cannot_delete), refusal.getText().toString());
        FanUi.dialog(activity, "TipsDialogFragment", R.id.dialogs_ok).performClick();

        // Row 1's play button asks for confirmation. Once confirmed, the fan's
        // currentPlaylistPosition becomes 1 and that row turns blue.
        TestUi.row(list, 1).findViewById(R.id.playBtn).performClick();
        FanUi.dialog(activity, "TipsDialogFragment", R.id.dialogs_ok).performClick();
        assertTrue(TestUi.until(() -> FanUi.status(fan, "currentPlaylistPosition") == 1 && current(TestUi.row(list, 1))));
        // The home screen shows the new current name without ".txt".
        assertTrue(TestUi.later(() -> "party_night".contentEquals(((TextView) home.findViewById(R.id.playListNameTv)).getText())));

        // "list" is no longer current, so its delete now passes. The fan drops list.txt, so
        // playList returns null, and keeps party_night.txt.
        FanUi.swipeMenuItem(TestUi.row(list, 0)).performClick();
        FanUi.dialog(activity, "TipsDialogFragment", R.id.dialogs_ok).performClick();
        assertTrue(TestUi.until(() -> list.getAdapter().getItemCount() == 1));
        assertNull(fan.playList("list.txt"));
        assertNotNull(fan.playList("party_night.txt"));
    }

    @Test
    public void aSwitchOrDeleteTheFanFailsClosesTheLoading() throws Exception {
        fan = FanUi.connected("BelneTia_60H_0703");
        DCAllPlayListActivity activity = Robolectric.buildActivity(DCAllPlayListActivity.class).setup().get();
        SwipeRecyclerView list = activity.findViewById(R.id.recyclerView);
        create(activity, "party");
        assertTrue(TestUi.until(() -> list.getAdapter().getItemCount() == 2));
        // From here on the fan no longer answers, so both the switch and the delete below fail.
        fan.stop();

        TestUi.row(list, 1).findViewById(R.id.playBtn).performClick();
        FanUi.dialog(activity, "TipsDialogFragment", R.id.dialogs_ok).performClick();
        // A failed switch closes the loading dialog and shows the dl_switch_fail toast.
        assertTrue(TestUi.until(() -> !activity.mLoadingDialog.isShowing()));
        assertEquals(activity.getString(R.string.dl_switch_fail), ShadowToast.getTextOfLatestToast());

        FanUi.swipeMenuItem(TestUi.row(list, 1)).performClick();
        FanUi.dialog(activity, "TipsDialogFragment", R.id.dialogs_ok).performClick();
        assertTrue(TestUi.until(() -> !activity.mLoadingDialog.isShowing()));
        // The failed delete keeps both rows.
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
