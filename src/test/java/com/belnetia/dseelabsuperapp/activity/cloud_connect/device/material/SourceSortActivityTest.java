/*
 * Checks the sort screen for both kinds of list it serves: a device play list opened from
 * PlayListActivity, and a package opened from PackageListActivity. Each test seeds three items,
 * opens the sort screen from the list's sort button and moves the first item to the end with two
 * adjacent swaps. It then saves, and checks both the stored order in PlaylistApi and the rows of
 * the list screen. A third test expires the tokens so the lists can't load, and checks that saving
 * then leaves the sort screen open for both type values.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.material;

import static com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.playlist.PlSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.playlist.PlayListActivity;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.DefaultItemTouchHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.PlaylistApi;

/** Reordering a play list or a package by dragging, then saving: the new order shows; saving before a list has loaded. */
@RunWith(RobolectricTestRunner.class)
public class SourceSortActivityTest {

    /** drags the first row down past the second and the third, as a long press and a drag do */
    private static void dragFirstToEnd(SourceSortActivity sort) throws Exception {
        // Robolectric delivers no real long press or drag, so the helper's private touch helper is
        // reached by reflection and its move listener is called directly.
        SwipeRecyclerView rows = sort.findViewById(R.id.recyclerView);
        Field helper = SwipeRecyclerView.class.getDeclaredField("mItemTouchHelper");
        helper.setAccessible(true);
        for (int to = 1; to <= 2; to++) {
            // Measuring and laying out before each move gives the view holders for the positions
            // about to swap; a move shifts positions, so this is redone every pass.
            rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 480, 800);
            // Swaps 0 with 1, then 1 with 2: a,b,c becomes b,a,c, then b,c,a.
            RecyclerView.ViewHolder from = rows.findViewHolderForAdapterPosition(to - 1);
            ((DefaultItemTouchHelper) helper.get(rows)).getOnItemMoveListener()
                    .onItemMove(from, rows.findViewHolderForAdapterPosition(to));
        }
        // The title's right button saves; the screen finishes only once the save goes through, so
        // the wait also proves the save.
        sort.findViewById(R.id.moreBtn).performClick();
        assertTrue(TestUi.later(sort::isFinishing));
    }

    /**
     * Collects the name shown in each row, in row order.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count(list); i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.sourceName)).getText().toString());
        }
        return names;
    }

    @Test
    public void playListReordered() throws Exception {
        signInWithDevice("pl_sortlist", 7401);
        PlaylistApi.DeviceState state = PlaylistApi.state(7401);
        // Counts 1, 2 and 0 travel with their items, so the saved order can be checked with each
        // count attached.
        state.playlists.put("show.txt", new ArrayList<>(Arrays.asList(item("a.mp4", 1), item("b.mp4", 2), item("c.mp4", 0))));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayListActivity.class)
                .putExtra("deviceId", 7401).putExtra("name", "show.txt").putExtra("status", false);
        PlayListActivity activity = Robolectric.buildActivity(PlayListActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.recyclerView);
        assertTrue(TestUi.later(() -> count(list) == 3));

        activity.findViewById(R.id.sortLayout).performClick();
        // TestUi.next returns the activity that the list screen started.
        SourceSortActivity sort = (SourceSortActivity) TestUi.next(activity);
        // The adapter is only set once the list has loaded, and dragging needs its rows.
        assertTrue(TestUi.later(() -> ((RecyclerView) sort.findViewById(R.id.recyclerView)).getAdapter() != null));
        dragFirstToEnd(sort);
        // Each item keeps its own count after the move: b keeps 2, c 0 and a 1.
        assertEquals(Arrays.asList("b.mp4x2", "c.mp4x0", "a.mp4x1"), itemNames(state.playlists.get("show.txt")));
        // The play list screen shows the new order without a pause and resume.
        assertEquals(Arrays.asList("b.mp4", "c.mp4", "a.mp4"), names(list));
    }

    @Test
    public void packageReordered() throws Exception {
        signInWithDevice("pl_sortpack", 7402);
        PlaylistApi.Package p = new PlaylistApi.Package();
        p.id = 7410;
        p.owner = "pl_sortpack";
        p.name = "pack";
        for (int i = 1; i <= 3; i++) {
            material("pl_sortpack", 7410 + i, "m" + i + ".mp4");
            // Gives m1, m2 and m3 counts of 1, 2 and 3.
            p.counts.put(7410 + i, i);
        }
        PlaylistApi.PACKAGES.put(p.id, p);
        // The package is identified by its id under "materialId", with its name under
        // "playlistName".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PackageListActivity.class)
                .putExtra("materialId", 7410).putExtra("playlistName", "pack");
        ActivityController<PackageListActivity> controller = Robolectric.buildActivity(PackageListActivity.class, intent).setup();
        PackageListActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.recyclerView);
        assertTrue(TestUi.later(() -> count(list) == 3));

        activity.findViewById(R.id.sortLayout).performClick();
        SourceSortActivity sort = (SourceSortActivity) TestUi.next(activity);
        assertTrue(TestUi.later(() -> ((RecyclerView) sort.findViewById(R.id.recyclerView)).getAdapter() != null));
        dragFirstToEnd(sort);
        // The keys are reordered in place of the old order, and 7411 keeps its count of 1, so
        // sorting moves entries without resetting them.
        assertEquals(Arrays.asList(7412, 7413, 7411), new ArrayList<>(p.counts.keySet()));
        assertEquals(Integer.valueOf(1), p.counts.get(7411));
        // The package screen reloads its contents only on resume, and that load is asynchronous,
        // hence the wait.
        controller.pause().resume();
        assertTrue(TestUi.later(() -> names(list).equals(Arrays.asList("m2.mp4", "m3.mp4", "m1.mp4"))));
    }

    @Test
    public void saveBeforeTheListLoaded() throws Exception {
        signInWithDevice("pl_sortfail", 7403);
        // Expired tokens make both list loads fail; the saved tokens are put back at the end so
        // later sign-ins work again.
        java.util.Map<String, String> saved = TestUi.expireTokens();
        // Runs the same check for both type values the sort screen accepts.
        for (int type = 1; type <= 2; type++) {
            Intent intent = new Intent().putExtra("type", type).putExtra("id", 7403).putExtra("name", "show.txt");
            SourceSortActivity sort = Robolectric.buildActivity(SourceSortActivity.class, intent).setup().get();
            // Lets the failing load finish before save is pressed.
            TestUi.settle();
            sort.findViewById(R.id.moreBtn).performClick();
            TestUi.settle();
            // With nothing loaded there is nothing to save, and the screen must stay open.
            assertFalse(sort.isFinishing());
        }
        standin.CloudServer.TOKENS.putAll(saved);
    }
}
