/*
 * Tests a play list's details screen, opened from the list of play lists. It adds videos from the
 * fan's library, changes a count, deletes a row and empties the list, each step checked against
 * the play list's file on the fan. lists() connects a fan with three videos, each with count 1,
 * which addVideo puts both in the library and in list.txt. addFromLibrary is shared with
 * DCDeviceDetailsActivityTest and waits for exactly three library rows. A stopped fan makes a
 * delete fail, and the rows must stay.
 */
package com.belnetia.dseelabsuperapp.activity.direct_connect.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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

import standin.FanDevice;

/** A play list opened from the list of play lists gets videos from the library, counts, deletes, empties. */
@RunWith(RobolectricTestRunner.class)
public class DCPlaylistDetailsActivityTest {

    private FanDevice fan;

    @After
    public void tearDown() {
        FanUi.stop(fan);
    }

    /** The fan's videos, opened from that screen: those rows ticked and added; the library closes. */
    static void addFromLibrary(Activity from, int... rows) {
        // The library screen the caller's last click started.
        DCAllVideosActivity library = (DCAllVideosActivity) TestUi.next(from);
        SwipeRecyclerView videos = library.findViewById(R.id.recyclerView);
        // Fixed at 3 rows, so every caller's fan must hold exactly three videos.
        assertTrue(TestUi.until(() -> videos.getAdapter().getItemCount() == 3));
        // Tapping a row's name ticks it.
        for (int row : rows) TestUi.row(videos, row).findViewById(R.id.sourceName).performClick();
        // The title's right button adds the ticked videos, and the library then finishes.
        library.findViewById(R.id.widget_title_right).performClick();
        assertTrue(TestUi.until(library::isFinishing));
    }

    /** The fan with videos a, b and c in its library and its play list, and the list of play lists. */
    private DCAllPlayListActivity lists(String name) throws Exception {
        fan = FanUi.connected(name);
        fan.addVideo("a.mp4", 100, 1);
        fan.addVideo("b.mp4", 200, 1);
        fan.addVideo("c.mp4", 300, 1);
        return Robolectric.buildActivity(DCAllPlayListActivity.class).setup().get();
    }

    @Test
    public void addsChosenVideosThenCountsDeletesAndEmpties() throws Exception {
        DCAllPlayListActivity lists = lists("BelneTia_60H_0702");
        SwipeRecyclerView names = lists.findViewById(R.id.recyclerView);
        // The new play list "party" becomes row 1, with an empty party.txt.
        DCAllPlayListActivityTest.create(lists, "party");
        assertTrue(TestUi.until(() -> names.getAdapter().getItemCount() == 2));
        TestUi.row(names, 1).findViewById(R.id.playListName).performClick();
        DCPlaylistDetailsActivity details = (DCPlaylistDetailsActivity) TestUi.next(lists);
        SwipeRecyclerView list = details.findViewById(R.id.recyclerView);

        details.findViewById(R.id.moreBtn).performClick();
        FanUi.popup(R.id.addMaterialTv).performClick();
        // a and c are added in row order. Each line takes its size and count from the library, for
        // example "a.mp4,100,1,".
        addFromLibrary(details, 0, 2);
        assertEquals("a.mp4,100,1,\r\nc.mp4,300,1,\r\n", fan.playList("party.txt"));
        assertTrue(TestUi.later(() -> list.getAdapter().getItemCount() == 2));

        TestUi.row(list, 1).findViewById(R.id.sourcePlayNum).performClick();
        // Turning c's count one step from 1 gives 2.
        FanUi.turn(FanUi.popup(R.id.pickerView), 1);
        FanUi.popup(R.id.configText).performClick();
        assertTrue(TestUi.until(() -> "a.mp4,100,1,\r\nc.mp4,300,2,\r\n".equals(fan.playList("party.txt"))));
        FanUi.settle(); // the screen has heard the fan's answer too
        // b joins after the changed count, which stays
        details.findViewById(R.id.moreBtn).performClick();
        FanUi.popup(R.id.addMaterialTv).performClick();
        addFromLibrary(details, 1);
        // b is appended after c, and c keeps its changed count of 2.
        assertEquals("a.mp4,100,1,\r\nc.mp4,300,2,\r\nb.mp4,200,1,\r\n", fan.playList("party.txt"));
        assertTrue(TestUi.later(() -> list.getAdapter().getItemCount() == 3));

        // Deleting row 0 (a) moves c up to row 0.
        FanUi.swipeMenuItem(TestUi.row(list, 0)).performClick();
        FanUi.dialog(details, "TipsDialogFragment", R.id.dialogs_ok).performClick();
        assertTrue(TestUi.until(() -> "c.mp4,300,2,\r\nb.mp4,200,1,\r\n".equals(fan.playList("party.txt")) && list.getAdapter().getItemCount() == 2
                && "c.mp4".equals(((TextView) TestUi.row(list, 0).findViewById(R.id.sourceName)).getText().toString())));

        details.findViewById(R.id.moreBtn).performClick();
        // The empty entry, once confirmed, leaves party.txt as "" and no rows.
        FanUi.popup(R.id.emptyLayout).performClick();
        FanUi.dialog(details, "TipsDialogFragment", R.id.dialogs_ok).performClick();
        assertTrue(TestUi.until(() -> "".equals(fan.playList("party.txt")) && list.getAdapter().getItemCount() == 0));
    }

    @Test
    public void aDeleteTheFanFailsKeepsTheRow() throws Exception {
        DCAllPlayListActivity lists = lists("BelneTia_60H_0704");
        // Row 0 is the default "list", which already holds a, b and c from addVideo.
        TestUi.row(lists.findViewById(R.id.recyclerView), 0).findViewById(R.id.playListName).performClick();
        DCPlaylistDetailsActivity details = (DCPlaylistDetailsActivity) TestUi.next(lists);
        SwipeRecyclerView list = details.findViewById(R.id.recyclerView);
        assertTrue(TestUi.until(() -> list.getAdapter().getItemCount() == 3));

        // With the fan stopped, the delete fails: all three rows stay and a remains first.
        fan.stop();
        FanUi.swipeMenuItem(TestUi.row(list, 0)).performClick();
        FanUi.dialog(details, "TipsDialogFragment", R.id.dialogs_ok).performClick();
        assertTrue(TestUi.until(() -> !details.mLoadingDialog.isShowing()));
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("a.mp4", TestUi.text(TestUi.row(list, 0), R.id.sourceName));
    }
}
