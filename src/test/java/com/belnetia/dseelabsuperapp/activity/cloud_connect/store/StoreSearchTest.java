/*
 * Drives the store's search screen end to end under Robolectric. It opens the screen from the
 * store tab, runs a search and pages through the results by scrolling. It then switches result
 * tabs and rebuilds the screen from the same intent to check the history terms. results() reads
 * the count from the screen's RecyclerView adapter, and every check polls it with TestUi.until
 * because the count changes only once a search is answered. Everything sits in one test method
 * because the history checked at the end is whatever the earlier searches stored.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.DeviceTabSupport;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The store search: results by type, and the search history kept for the next search. */
@RunWith(RobolectricTestRunner.class)
public class StoreSearchTest {

    /**
     * Counts the items the adapter holds, not the rows laid out on screen, so a page appended by
     * scrolling is counted even when it is off screen.
     */
    static int results(SearchActivity search) {
        RecyclerView list = search.findViewById(R.id.widget_recycler_view);
        return list.getAdapter().getItemCount();
    }

    @Test
    public void resultsByTypeAndHistory() throws Exception {
        HomeStoreFragment store = HomeStoreFragmentTest.storeTab("storesearch");
        store.getView().findViewById(R.id.searchLayout).performClick();
        SearchActivity search = (SearchActivity) TestUi.next(store.getActivity());
        EditText field = search.findViewById(R.id.deviceName);
        // 24 videos: the first page of 20, then the rest added below it
        field.setText("video");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(TestUi.until(() -> results(search) == 20));
        // Scrolling far past the end makes the grid load the next page. The value 100000 only
        // makes sure the bottom is reached whatever the row height: 20 on the first page plus 4
        // appended gives the 24 checked next.
        DeviceTabSupport.grid(search.getWindow().getDecorView()).scrollBy(0, 100000);
        assertTrue(TestUi.until(() -> results(search) == 24));
        // a new search starts again from page 1
        field.setText("model");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Getting 4 rather than 28 shows that the count restarted instead of appending to the
        // earlier 24.
        assertTrue(TestUi.until(() -> results(search) == 4));
        // The tab strip holds all its tabs inside a single child row, hence the getChildAt(0)
        // before the tabs are indexed.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) search.findViewById(R.id.tabDescLayout)).getChildAt(0);
        tabs.getChildAt(2).performClick();  // video
        // The video tab finds nothing for "model", so the count drops to 0, and switching back to
        // the model tab restores the 4.
        assertTrue(TestUi.until(() -> results(search) == 0));
        tabs.getChildAt(4).performClick();  // model
        assertTrue(TestUi.until(() -> results(search) == 4));

        // the next search offers the terms, and picking one searches again
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class, search.getIntent()).setup().get();
        ViewGroup history = again.findViewById(R.id.lineBreakLayout);
        // There are two terms, one for each search run above, and the newest comes first.
        assertEquals(2, history.getChildCount());
        TextView term = (TextView) history.getChildAt(0);
        assertEquals("model", term.getText().toString());
        // Tapping a history term runs that search again on the fresh screen, giving the same 4
        // results.
        term.performClick();
        assertTrue(TestUi.until(() -> results(again) == 4));
    }
}
