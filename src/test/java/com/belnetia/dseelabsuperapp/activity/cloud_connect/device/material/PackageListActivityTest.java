/*
 * Drives the package screens end to end under Robolectric against the in-memory PlaylistApi maps.
 * One test seeds a package, opens it from the home materials grid, then changes a count, adds a
 * material through the picker, deletes an item and finally deletes the package. After each step it
 * checks both the screen and the package's counts map. The other test pages the picker's materials
 * and packages lists through a failed load-more and then recreates the picker. The steps of the
 * first test share one activity and one Package object, so they only hold in the order written.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.material;

import static com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.playlist.PlSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.activity.HomeActivity;
import com.belnetia.dseelabsuperapp.dialog.TipsDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import standin.PlaylistApi;

/** Packages: the grid, a package's contents with counts; change a count, add materials, delete items, delete the package; the picker's failed loads and re-creation. */
@RunWith(RobolectricTestRunner.class)
public class PackageListActivityTest {

    /**
     * Reads the text of the view with this id in the row at this position; the cast fails if that
     * view is not a TextView.
     */
    private static String text(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    @Test
    public void contentsCountsAddDeleteItemsAndPackage() throws Exception {
        // Seeds three materials but puts only 7801 and 7802 in the package, which leaves 7803 as
        // the one the picker can add later.
        signInWithDevice("pl_pack", 7801);
        for (int i = 1; i <= 3; i++) material("pl_pack", 7800 + i, "m" + i + ".mp4");
        PlaylistApi.Package p = new PlaylistApi.Package();
        p.id = 7810;
        p.owner = "pl_pack";
        p.name = "pk";
        // Counts are keyed by material id in insertion order; the assertions below show a count of
        // 1 as "x1" and a count of 0 as the loop-play text.
        p.counts.put(7801, 1);
        p.counts.put(7802, 0);
        PlaylistApi.PACKAGES.put(p.id, p);

        HomeActivity home = HomeMaterialsFragmentTest.home();
        HomeMaterialsFragment page = HomeMaterialsFragmentTest.materialsPage(home);
        // Switches the home materials page to its packages grid, which grid(page, 1) then reads.
        page.getView().findViewById(R.id.sourcesBtn).performClick();
        RecyclerView packages = HomeMaterialsFragmentTest.grid(page, 1);
        assertTrue(TestUi.later(() -> count(packages) == 1));
        card(packages, 0).findViewById(R.id.materialImg).performClick();
        // Robolectric records started activities without launching them, so the package screen is
        // built by hand from the recorded intent.
        Intent open = shadowOf(home).getNextStartedActivity();
        ActivityController<PackageListActivity> controller = Robolectric.buildActivity(PackageListActivity.class, open).setup();
        PackageListActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.recyclerView);
        // Two rows, one for each key in the package's counts.
        assertTrue(TestUi.later(() -> count(list) == 2));
        assertEquals("pk", ((TextView) activity.findViewById(R.id.titleTv)).getText().toString());
        assertEquals("x1", text(list, 0, R.id.sourcePlayNum));
        assertEquals(activity.getString(R.string.dl_loop_play), text(list, 1, R.id.sourcePlayNum));

        // the first count one up
        row(list, 0).findViewById(R.id.sourcePlayNum).performClick();
        // The count picker raises 1 to 2, and the popup's confirm applies it; the screen shows
        // "x2" at once, while the stored count changes asynchronously, hence the wait.
        turnPickerOneUp();
        popup().findViewById(R.id.configText).performClick();
        assertEquals("x2", text(list, 0, R.id.sourcePlayNum));
        assertTrue(TestUi.later(() -> p.counts.get(7801) == 2));

        // add m3 from the materials
        activity.findViewById(R.id.addSourceLayout).performClick();
        // The picker is built from the intent the add button started, so it carries the package as
        // its target.
        ActivityController<MineMaterialsActivity> picker = Robolectric.buildActivity(MineMaterialsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        MineMaterialsActivity mine = picker.get();
        // Fragment 0 of the picker is its materials page.
        RecyclerView materials = grid(mine.getSupportFragmentManager().getFragments().get(0).getView());
        assertTrue(TestUi.later(() -> count(materials) == 3));
        // Selecting a card raises the add button's count; previewing another card pauses the
        // picker, and after resume the count must still read "(1)".
        card(materials, 0).findViewById(R.id.selectorView).performClick();
        // a preview pauses the picker, which keeps its count
        card(materials, 1).findViewById(R.id.materialImg).performClick();
        assertEquals(VideoPlayActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        picker.pause().resume();
        assertEquals(mine.getString(R.string.dl_add) + "(1)", TestUi.text(mine, R.id.widget_title_right));
        mine.findViewById(R.id.widget_title_right).performClick();
        assertTrue(TestUi.later(mine::isFinishing));
        // The new id lands after the existing ones, so adding keeps the existing counts and their
        // order.
        assertEquals(Arrays.asList(7801, 7802, 7803), new ArrayList<>(p.counts.keySet()));
        // Pausing and resuming the package screen makes it reload the contents, which now hold
        // three rows.
        controller.pause().resume();
        assertTrue(TestUi.later(() -> count(list) == 3));

        // delete m2
        row(list, 1).findViewById(R.id.selectorView).performClick();
        activity.findViewById(R.id.deleteLayout).performClick();
        press(activity, TipsDialogFragment.class, true);
        assertTrue(TestUi.later(() -> count(list) == 2));
        // The remaining keys keep their order.
        assertEquals(Arrays.asList(7801, 7803), new ArrayList<>(p.counts.keySet()));

        // delete the package: the grid goes empty
        activity.findViewById(R.id.moreBtn).performClick();
        popup().findViewById(R.id.deleteDeviceTv).performClick();
        press(activity, TipsDialogFragment.class, true);
        assertTrue(TestUi.later(activity::isFinishing));
        assertFalse(PlaylistApi.PACKAGES.containsKey(7810));
        assertTrue(TestUi.later(() -> count(packages) == 0));
    }

    /** the picker's grid on that page */
    private static RecyclerView page(MineMaterialsActivity mine, int index) {
        // Index 0 is the materials page and index 1 the packages page; the grid is read from the
        // fragment's current view.
        Fragment f = mine.getSupportFragmentManager().getFragments().get(index);
        return grid(f.getView());
    }

    @Test
    public void pickerFailedLoadMoreAndRecreated() throws Exception {
        signInWithDevice("pl_pickfail", 7802);
        // 21 of each is one more than the first page of 20 seen below, so the last item needs a
        // load-more request.
        for (int i = 1; i <= 21; i++) {
            material("pl_pickfail", 7820 + i, "f" + i + ".mp4");
            HomeMaterialsFragmentTest.pack("pl_pickfail", 7850 + i);
        }
        // Opens the picker for a play list, with the id of the device signed in above.
        Intent intent = new Intent().putExtra("type", MineMaterialsActivity.MATERIAL_TO_PLAYLIST).putExtra("id", 7802);
        ActivityController<MineMaterialsActivity> picker = Robolectric.buildActivity(MineMaterialsActivity.class, intent).setup();
        HomeMaterialsFragmentTest.loadMoreFailsThenAgain(page(picker.get(), 0), 21);
        // The same button switches the picker to its packages page.
        picker.get().findViewById(R.id.sourcesBtn).performClick();
        HomeMaterialsFragmentTest.loadMoreFailsThenAgain(page(picker.get(), 1), 21);

        // re-created by the system: the second page still lists packages
        picker.recreate();
        RecyclerView packages = page(picker.get(), 1);
        assertTrue(TestUi.later(() -> count(packages) == 20));
        // Materials here are named "f…", so a "p78" name shows the page restored as packages, not
        // materials.
        assertTrue(((TextView) card(packages, 0).findViewById(R.id.materialName)).getText().toString().startsWith("p78"));
    }
}
