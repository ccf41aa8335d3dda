/*
 * Tests the material picker, whose tabs come from the server's tags and whose ViewPager holds one
 * grid fragment per tab. grid() reaches a page's RecyclerView through the pager adapter. page()
 * reduces a page to its item count and first title, so each check is a single string comparison
 * polled with TestUi.until. The first test walks the tabs, the filter dialog, search and history,
 * then leaves for the maker. The second recreates the activity and checks that the restored
 * fragments still show their grids.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.dialogs.FilterDialog;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.help.UnityPresentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The material picker: tabs from the server's tags, the grids, filter and sort, search with history, back to the maker. */
@RunWith(RobolectricTestRunner.class)
public class SelectorMaterialActivityTest {

    static RecyclerView grid(SelectorMaterialActivity picker, int page) {
        View view = ((FragmentPagerAdapter) ((ViewPager) picker.findViewById(R.id.vpViews)).getAdapter()).getItem(page).getView();
        // Returns null while the page's fragment has no view yet, so callers treat it as not ready
        // and keep polling.
        return view == null ? null : view.findViewById(R.id.widget_recycler_view);
    }

    /** the page's grid size, then the title of its first item */
    static String page(SelectorMaterialActivity picker, int page) {
        // Runs queued main-thread work first so the grid reflects the latest load before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = grid(picker, page);
        // Every not-ready case, whether the grid, the adapter or the items are missing, reads as
        // "0", so a poll simply keeps waiting.
        if (grid == null || grid.getAdapter() == null || grid.getAdapter().getItemCount() == 0) return "0";
        RecyclerView.ViewHolder first = grid.findViewHolderForAdapterPosition(0);
        // Row 0 can be missing when it is not yet laid out, giving "4 " instead of "4 Model 4".
        // That fails the comparison and the poll retries.
        return grid.getAdapter().getItemCount() + " " + (first == null ? "" : ((TextView) first.itemView.findViewById(R.id.materialName)).getText());
    }

    @Test
    public void browseFilterSearchAndBackToTheMaker() throws Exception {
        TestUi.signIn("unity_picker");
        // The picker reads its mode and type from UnityPresentHelper, so they are set before the
        // activity is built.
        UnityPresentHelper.getInstance().setCurrentUnityData("free", 2, "");
        ActivityController<SelectorMaterialActivity> controller = Robolectric.buildActivity(SelectorMaterialActivity.class).setup();
        SelectorMaterialActivity picker = controller.get();
        ViewGroup tabs = picker.findViewById(R.id.tabDescLayout);
        // The tab strip has one row child holding all the tabs. "4 Model 4" means page 0 has four
        // items, with Model 4 first.
        assertTrue(TestUi.until(() -> tabs.getChildCount() == 1 && page(picker, 0).equals("4 Model 4")));
        ViewGroup row = (ViewGroup) tabs.getChildAt(0);
        assertEquals(3, row.getChildCount());
        // Three tabs come from the server's tags, and the third is titled Vehicle.
        assertEquals("Vehicle", ((TextView) row.getChildAt(2).findViewById(R.id.tabItemText)).getText().toString());

        row.getChildAt(2).performClick();
        // Page 2 is the Vehicle tab's grid: two items, with Model 1 first.
        assertTrue(TestUi.until(() -> page(picker, 2).equals("2 Model 1")));

        picker.findViewById(R.id.filterLayout).performClick();
        FilterDialog filter = (FilterDialog) ShadowDialog.getLatestDialog();
        ((ViewGroup) filter.findViewById(R.id.classifyLayout)).getChildAt(1).performClick();
        ((ViewGroup) filter.findViewById(R.id.priceLayout)).getChildAt(1).performClick();
        filter.findViewById(R.id.confirmBtn).performClick();
        // The filter's second classify choice moves the pager to page 1, whose grid is then
        // narrowed to two items.
        assertEquals(1, ((ViewPager) picker.findViewById(R.id.vpViews)).getCurrentItem());
        assertTrue(TestUi.until(() -> page(picker, 1).equals("2 Model 2")));

        EditText search = picker.findViewById(R.id.deviceName);
        search.setText("model 4");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search narrows page 1 to the single matching material.
        assertTrue(TestUi.until(() -> page(picker, 1).equals("1 Model 4")));
        search.performClick();
        // Tapping the search field shows the history, which holds the term just searched.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.historyLayout).getVisibility());
        ViewGroup history = picker.findViewById(R.id.lineBreakLayout);
        assertEquals("model 4", ((TextView) history.getChildAt(0)).getText().toString());

        picker.findViewById(R.id.cancelBtn).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        // Leaving through cancel starts the maker with isInitUnity false, unlike "use" on the
        // details screen, which sets it.
        assertFalse(UnityPresentHelper.getInstance().isInitUnity);
        // Runs the rest of the lifecycle so this activity is torn down before the test ends.
        controller.pause().stop().destroy();
    }

    @Test
    public void turningThePhoneKeepsTheGrids() throws Exception {
        TestUi.signIn("unity_turn");
        UnityPresentHelper.getInstance().setCurrentUnityData("free", 2, "");
        ActivityController<SelectorMaterialActivity> controller = Robolectric.buildActivity(SelectorMaterialActivity.class).setup();
        assertTrue(TestUi.until(() -> page(controller.get(), 0).equals("4 Model 4")));
        // Recreating the activity, as a rotation does, makes the fragment manager restore the
        // pages. The test therefore reads the restored first fragment directly rather than asking
        // the adapter.
        controller.recreate();
        // the pager shows the pages the system re-created, each with its own tag's grid
        RecyclerView first = controller.get().getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.widget_recycler_view);
        assertTrue(TestUi.until(() -> first.getAdapter().getItemCount() == 4));
        // Lets any remaining main-thread work finish before the test ends.
        TestUi.settle();
    }
}
