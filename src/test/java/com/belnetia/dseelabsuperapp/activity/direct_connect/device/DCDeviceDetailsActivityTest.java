/*
 * Tests the fan's home screen, which lists the current play list's videos and drives the fan.
 * open() connects a fan with three videos whose counts are 1, 2 and 0, builds the screen and waits
 * for three rows and the play list name "list". The tests then use buttons, rows, the count
 * picker, the swipe menu, the more dialog and pull-to-refresh. They check the fan's status fields
 * and list.txt. setUp starts a new run so screens from earlier tests are closed first. A stopped
 * fan makes an upload or delete fail and must close the loading dialog.
 */
package com.belnetia.dseelabsuperapp.activity.direct_connect.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.activity.HomeActivity;
import com.belnetia.dseelabsuperapp.activity.direct_connect.FanUi;
import com.belnetia.dseelabsuperapp.manager.DeviceManager;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.FanDevice;

/** The fan's home screen shows the fan and its play list and drives both. */
@RunWith(RobolectricTestRunner.class)
public class DCDeviceDetailsActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set by open() and stopped in tearDown.
     */
    private FanDevice fan;

    /** A new run of the app: the screens earlier tests left open (a home screen among them) are closed. */
    @Before
    public void setUp() throws Exception {
        TestUi.newRun();
    }

    @After
    public void tearDown() {
        FanUi.stop(fan);
    }

    private DCDeviceDetailsActivity open(String name) throws Exception {
        fan = FanUi.connected(name);
        // Each video becomes a "name,size,count,\r\n" line of list.txt; the counts here are 1, 2
        // and 0.
        fan.addVideo("a.mp4", 100, 1);
        fan.addVideo("b.mp4", 200, 2);
        fan.addVideo("c.mp4", 300, 0);
        DCDeviceDetailsActivity activity = Robolectric.buildActivity(DCDeviceDetailsActivity.class).setup().get();
        SwipeRecyclerView list = activity.findViewById(R.id.recyclerView);
        // Waits for both the rows and the play list name, since they can arrive at different
        // moments.
        assertTrue(TestUi.until(() -> list.getAdapter().getItemCount() == 3
                && "list".contentEquals(((TextView) activity.findViewById(R.id.playListNameTv)).getText())));
        return activity;
    }

    @Test
    public void showsTheFanAndDrivesPowerPlayAndCounts() throws Exception {
        DCDeviceDetailsActivity activity = open("BelneTia_60H_0401");
        // "BelneTia_60H_0401" shows as "60H_0401".
        assertEquals("60H_0401", ((TextView) activity.findViewById(R.id.deviceName)).getText().toString());
        SwipeRecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals("b.mp4", TestUi.text(TestUi.row(list, 1), R.id.sourceName));
        // The count is shown with an x in front, so count 2 gives "x2".
        assertEquals("x2", TestUi.text(TestUi.row(list, 1), R.id.sourcePlayNum));
        // The play button's tag is true before any click; after a click it is FALSE and the fan's
        // playerStatus is 0.
        assertEquals(true, activity.findViewById(R.id.playBtn).getTag());

        // Off and on set the fan's "type" status to 0 and then 1.
        activity.findViewById(R.id.offBtn).performClick();
        assertTrue(TestUi.until(() -> FanUi.status(fan, "type") == 0));
        activity.findViewById(R.id.onBtn).performClick();
        assertTrue(TestUi.until(() -> FanUi.status(fan, "type") == 1));
        activity.findViewById(R.id.playBtn).performClick();
        assertTrue(TestUi.until(() -> FanUi.status(fan, "playerStatus") == 0 && activity.findViewById(R.id.playBtn).getTag() == Boolean.FALSE));
        // Tapping a row's name plays that row: currentPlayPosition becomes 2 and playerStatus
        // becomes 3.
        TestUi.row(list, 2).findViewById(R.id.sourceName).performClick();
        assertTrue(TestUi.until(() -> FanUi.status(fan, "currentPlayPosition") == 2 && FanUi.status(fan, "playerStatus") == 3));

        // Tapping row 0's count opens a picker. Turning it 2 steps from count 1 and confirming
        // writes 3 into a's line, which stays first, and the row then shows "x3".
        TestUi.row(list, 0).findViewById(R.id.sourcePlayNum).performClick();
        FanUi.turn(FanUi.popup(R.id.pickerView), 2);
        FanUi.popup(R.id.configText).performClick();
        assertTrue(TestUi.until(() -> fan.playList("list.txt").startsWith("a.mp4,100,3,\r\n")));
        assertTrue(TestUi.until(() -> "x3".equals(TestUi.text(TestUi.row(list, 0), R.id.sourcePlayNum))));
    }

    @Test
    public void editsTheListAndDisconnects() throws Exception {
        DCDeviceDetailsActivity activity = open("BelneTia_60H_0402");
        SwipeRecyclerView list = activity.findViewById(R.id.recyclerView);
        // Deleting row 2 (c) after confirmation removes it from both the file and the rows.
        FanUi.swipeMenuItem(TestUi.row(list, 2)).performClick();
        FanUi.dialog(activity, "TipsDialogFragment", R.id.dialogs_ok).performClick();
        assertTrue(TestUi.until(() -> !fan.playList("list.txt").contains("c.mp4") && list.getAdapter().getItemCount() == 2));

        // Dragging row 0 onto row 1 swaps a and b in list.txt; each line keeps its size and count.
        FanUi.drag(list, 0, 1);
        assertTrue(TestUi.until(() -> "b.mp4,200,2,\r\na.mp4,100,1,\r\n".equals(fan.playList("list.txt"))));
        // c from the fan's videos joins the reordered list
        activity.findViewById(R.id.moreBtn).performClick();
        // The first option 0 chooses to add material, and the second option 0 takes it from the
        // fan's library.
        FanUi.dialog(activity, "AddSourceDialog", R.id.dialogs_option_0).performClick();
        FanUi.dialog(activity, "AddSourceDialog", R.id.dialogs_option_0).performClick();
        DCPlaylistDetailsActivityTest.addFromLibrary(activity, 2);
        // c is appended after the reordered lines; its count is not checked.
        assertTrue(fan.playList("list.txt").startsWith("b.mp4,200,2,\r\na.mp4,100,1,\r\nc.mp4,300,"));
        assertTrue(TestUi.later(() -> list.getAdapter().getItemCount() == 3));

        // addVideo also puts d into the play list, and a pull-to-refresh brings it up as a fourth
        // row.
        fan.addVideo("d.mp4", 400, 1);
        TestUi.pull((SwipeRefreshLayout) activity.findViewById(R.id.refreshLayout));
        assertTrue(TestUi.until(() -> list.getAdapter().getItemCount() == 4));

        activity.findViewById(R.id.moreBtn).performClick();
        // Option 2 of the first AddSourceDialog step, once confirmed, empties list.txt and the
        // rows.
        FanUi.dialog(activity, "AddSourceDialog", R.id.dialogs_option_2).performClick();
        FanUi.dialog(activity, "TipsDialogFragment", R.id.dialogs_ok).performClick();
        assertTrue(TestUi.until(() -> fan.playList("list.txt").isEmpty() && list.getAdapter().getItemCount() == 0));

        // A confirmed disconnect drops DeviceManager's connection and opens HomeActivity next.
        activity.findViewById(R.id.disconnectBtn).performClick();
        FanUi.dialog(activity, "TipsDialogFragment", R.id.dialogs_ok).performClick();
        assertTrue(TestUi.until(() -> !DeviceManager.getmInstance().isConnectSuccess()));
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** More, add material, from the phone: the picker opens. */
    private static void openPicker(DCDeviceDetailsActivity activity) {
        activity.findViewById(R.id.moreBtn).performClick();
        FanUi.dialog(activity, "AddSourceDialog", R.id.dialogs_option_0).performClick();
        FanUi.dialog(activity, "AddSourceDialog", R.id.dialogs_option_2).performClick();
    }

    @Test
    public void uploadsAPickedVideoWithProgress() throws Exception {
        DCDeviceDetailsActivity activity = open("BelneTia_60H_0403");
        openPicker(activity);
        FanUi.pickVideo(activity, tmp.getRoot());
        // The file from pickVideo is offered as "clip" in the rename field.
        EditText rename = FanUi.dialog(activity, "EditDialog", R.id.dialogs_edit);
        assertEquals("clip", rename.getText().toString());
        rename.setText("my clip");
        // "my clip" is uploaded as my_clip.mp4, and the upload bar shows while it runs.
        FanUi.dialog(activity, "EditDialog", R.id.dialogs_ok).performClick();
        SeekBar bar = activity.findViewById(R.id.uploaderBar);
        assertEquals(View.VISIBLE, bar.getVisibility());

        // The bar reaches 100. The new row is then appended at index 3, after a, b and c, and the
        // bar is hidden.
        assertTrue(TestUi.until(() -> bar.getProgress() == 100));
        assertTrue(fan.playList("list.txt").contains("my_clip.mp4,"));
        SwipeRecyclerView list = activity.findViewById(R.id.recyclerView);
        assertTrue(TestUi.later(() -> list.getAdapter().getItemCount() == 4));
        assertEquals("my_clip.mp4", TestUi.text(TestUi.row(list, 3), R.id.sourceName));
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void aFailedDeleteOrUploadClosesTheLoading() throws Exception {
        DCDeviceDetailsActivity activity = open("BelneTia_60H_0404");
        openPicker(activity);
        // A hand-made picker result whose file "bare" has no extension; its name is kept unchanged
        // in the rename field.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(tmp.newFile("bare"))));
        assertEquals("bare", ((EditText) FanUi.dialog(activity, "EditDialog", R.id.dialogs_edit)).getText().toString());
        FanUi.dialog(activity, "EditDialog", R.id.dialogs_cancel).performClick();

        openPicker(activity);
        FanUi.pickVideo(activity, tmp.getRoot());
        // The fan stops between the pick and the OK, so this upload fails and must hide the bar
        // and close the loading dialog.
        fan.stop();
        FanUi.dialog(activity, "EditDialog", R.id.dialogs_ok).performClick();
        SeekBar bar = activity.findViewById(R.id.uploaderBar);
        assertTrue(TestUi.until(() -> bar.getVisibility() == View.GONE && !activity.mLoadingDialog.isShowing()));

        SwipeRecyclerView list = activity.findViewById(R.id.recyclerView);
        // The delete fails on the stopped fan too, and all three rows stay.
        FanUi.swipeMenuItem(TestUi.row(list, 0)).performClick();
        FanUi.dialog(activity, "TipsDialogFragment", R.id.dialogs_ok).performClick();
        assertTrue(TestUi.until(() -> !activity.mLoadingDialog.isShowing()));
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
