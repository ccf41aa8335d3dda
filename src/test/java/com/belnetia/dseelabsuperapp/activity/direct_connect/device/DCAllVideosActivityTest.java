/*
 * Checks the fan's video library screen, reached from the all-play-lists screen through its
 * materials entry. library() connects a fan, adds the given videos, opens the screen and waits for
 * one row per video, so every test starts from a listed library. Deleting a video also takes it
 * out of list.txt. An upload adds a line to list.txt, and clearing the library empties it; the
 * tests read both back from the fan. A stopped fan makes a delete fail: the loading dialog must
 * close and the row must stay.
 */
package com.belnetia.dseelabsuperapp.activity.direct_connect.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import android.widget.EditText;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.activity.direct_connect.FanUi;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.FanDevice;

/** The fan's video library, opened from the play lists' materials: list, delete, upload, clear. */
@RunWith(RobolectricTestRunner.class)
public class DCAllVideosActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set by library() and stopped in tearDown.
     */
    private FanDevice fan;

    @After
    public void tearDown() {
        FanUi.stop(fan);
    }

    /** The fan's videos (100 bytes a step) opened from the play lists' materials, once listed. */
    private DCAllVideosActivity library(String name, String... videos) throws Exception {
        fan = FanUi.connected(name);
        // Video i gets size 100*(i+1) and a count of 1, so "a.mp4" and "b.mp4" get sizes 100 and
        // 200.
        for (int i = 0; i < videos.length; i++) fan.addVideo(videos[i], 100 * (i + 1), 1);
        DCAllPlayListActivity lists = Robolectric.buildActivity(DCAllPlayListActivity.class).setup().get();
        lists.findViewById(R.id.materialsLayout).performClick();
        // The screen the materials click started.
        DCAllVideosActivity activity = (DCAllVideosActivity) TestUi.next(lists);
        SwipeRecyclerView list = activity.findViewById(R.id.recyclerView);
        assertTrue(TestUi.until(() -> list.getAdapter().getItemCount() == videos.length));
        return activity;
    }

    @Test
    public void listsDeletesUploadsAndClears() throws Exception {
        DCAllVideosActivity activity = library("BelneTia_60H_0601", "a.mp4", "b.mp4");
        SwipeRecyclerView list = activity.findViewById(R.id.recyclerView);

        FanUi.swipeMenuItem(TestUi.row(list, 0)).performClick();
        FanUi.dialog(activity, "TipsDialogFragment", R.id.dialogs_ok).performClick();
        assertTrue(TestUi.until(() -> list.getAdapter().getItemCount() == 1));
        // Deleting a video from the library also removes its line from the default play list.
        assertFalse(fan.playList("list.txt").contains("a.mp4"));

        activity.findViewById(R.id.moreBtn).performClick();
        FanUi.popup(R.id.editLayout).performClick();
        // Uploading goes through more, the edit entry and then the picked file; the rename dialog
        // follows the pick.
        FanUi.pickVideo(activity, tmp.getRoot());
        ((EditText) FanUi.dialog(activity, "EditDialog", R.id.dialogs_edit)).setText("new clip");
        FanUi.dialog(activity, "EditDialog", R.id.dialogs_ok).performClick();
        assertTrue(TestUi.later(() -> list.getAdapter().getItemCount() == 2));
        // "new clip" reaches the fan as new_clip.mp4, with the space turned into an underscore and
        // the extension added.
        assertTrue(fan.playList("list.txt").contains("new_clip.mp4,"));

        activity.findViewById(R.id.moreBtn).performClick();
        // The deleteDeviceTv entry of the more popup, once confirmed, clears the whole library: no
        // rows remain and list.txt is empty.
        FanUi.popup(R.id.deleteDeviceTv).performClick();
        FanUi.dialog(activity, "TipsDialogFragment", R.id.dialogs_ok).performClick();
        assertTrue(TestUi.until(() -> list.getAdapter().getItemCount() == 0));
        assertEquals("", fan.playList("list.txt"));
    }

    @Test
    public void aNameWithoutExtensionAndAFailedDelete() throws Exception {
        DCAllVideosActivity activity = library("BelneTia_60H_0602", "a.mp4");
        SwipeRecyclerView list = activity.findViewById(R.id.recyclerView);
        activity.findViewById(R.id.moreBtn).performClick();
        FanUi.popup(R.id.editLayout).performClick();
        // The picker's result is given by hand so the chosen file can be "clip" with no extension;
        // the rename field shows that name as it is.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(tmp.newFile("clip"))));
        assertEquals("clip", ((EditText) FanUi.dialog(activity, "EditDialog", R.id.dialogs_edit)).getText().toString());
        FanUi.dialog(activity, "EditDialog", R.id.dialogs_cancel).performClick();

        // With the fan stopped, the delete below fails.
        fan.stop();
        FanUi.swipeMenuItem(TestUi.row(list, 0)).performClick();
        FanUi.dialog(activity, "TipsDialogFragment", R.id.dialogs_ok).performClick();
        assertTrue(TestUi.until(() -> !activity.mLoadingDialog.isShowing()));
        // The row stays after the failed delete.
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
