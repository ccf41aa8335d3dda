/*
 * Drives SearchActivity, opened from the device list's search button, by typing a term and sending
 * the keyboard's search action, then reads the result grid laid out by DeviceTabSupport.grid.
 * Results are matched against the names and SNs in DeviceApi.DEVICES and come in pages. Each term
 * goes into a history of at most eight, kept in SPUtil under "sp_device_search_history_key", so a
 * later visit sees it.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device;

import static com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.DeviceTabSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.activity.HomeActivity;
import com.belnetia.dseelabsuperapp.utils.SPUtil;
import com.belnetia.dseelabsuperapp.widget.LineBreakLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import standin.DeviceApi;

/** Searching the devices from the device list's search button: by name or SN, the history, unbinding a result. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @After
    public void close() throws Exception {
        closeAll();
    }

    private static SearchActivity open(String user) throws Exception {
        HomeActivity home = home();
        View list = listView(home);
        // Waits until the header shows a count in parentheses, so the list has loaded before its
        // search button is tapped; next() then opens the SearchActivity that was started.
        TestUi.until(() -> ((TextView) list.findViewById(R.id.deviceName)).getText().toString().contains("("));
        list.findViewById(R.id.searchBtn).performClick();
        return (SearchActivity) next(home);
    }

    private static void search(SearchActivity search, String text) {
        EditText field = search.findViewById(R.id.deviceName);
        field.setText(text);
        // After the text is set, this fires the action that the keyboard's search key sends.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void findsByNameOrSnAndKeepsEightTermsOfHistory() throws Exception {
        TestUi.signIn("ds_find");
        // The stored history is set to a known value first, so only this test's searches count
        // toward the eight terms.
        SPUtil.getInstance().putString("sp_device_search_history_key", "");
        device("ds_find", 72001, "BelneTia_78H_AB1", "Lobby fan");
        device("ds_find", 72002, "BelneTia_60H_CD2", "Hall fan");
        device("ds_find", 72003, "BelneTia_60H_CD3", "Shop");
        SearchActivity search = open("ds_find");
        RecyclerView grid = grid(search.getWindow().getDecorView());
        // "fan" matches the names "Lobby fan" and "Hall fan", giving 2, and the history is hidden
        // while results show.
        search(search, "fan");
        assertTrue(TestUi.until(() -> grid.getAdapter().getItemCount() == 2));
        assertEquals(View.GONE, search.findViewById(R.id.historyLayout).getVisibility());
        // "cd3" in lower case finds the SN "BelneTia_60H_CD3", so the SN matching ignores case.
        search(search, "cd3");
        assertTrue(TestUi.until(() -> grid.getAdapter().getItemCount() == 1));
        assertEquals("Shop", ((TextView) card(grid, 0).findViewById(R.id.deviceTitle1)).getText().toString());
        search(search, "nothing like it");
        assertTrue(TestUi.until(() -> search.findViewById(R.id.nothingLayout).getVisibility() == View.VISIBLE));
        // With "fan", "cd3", "nothing like it" and six more terms, nine terms have been searched.
        // The history keeps eight, newest first, so "fan" is dropped and "cd3" ends up last, at
        // index 7.
        for (int i = 0; i < 6; i++) {
            search(search, "term" + i);
            TestUi.until(() -> search.findViewById(R.id.nothingLayout).getVisibility() == View.VISIBLE);
        }
        LineBreakLayout history = search.findViewById(R.id.lineBreakLayout);
        assertEquals(8, history.getChildCount()); // the oldest, "fan", dropped
        assertEquals("cd3", ((TextView) history.getChildAt(7)).getText().toString());
        // a history tap searches again
        search.findViewById(R.id.closeBtn).performClick();
        // Tapping that entry puts "cd3" back into the field and searches it again, which gives one
        // result.
        history.getChildAt(7).performClick();
        assertTrue(TestUi.until(() -> grid.getAdapter().getItemCount() == 1));
        assertEquals("cd3", ((EditText) search.findViewById(R.id.deviceName)).getText().toString());
        // cleared after a confirm, also for the next visit
        search.findViewById(R.id.emptyHistoryBtn).performClick();
        // Clearing needs the tips dialog confirmed. The history view then empties, and a fresh
        // SearchActivity opened from a new home screen shows no entries, so the stored history is
        // cleared as well.
        answerTips(search, true);
        assertEquals(0, history.getChildCount());
        assertEquals(0, ((LineBreakLayout) open("ds_find").findViewById(R.id.lineBreakLayout)).getChildCount());
    }

    @Test
    public void loadMoreAddsTheNextPageAndANewSearchStartsOver() throws Exception {
        TestUi.signIn("ds_pages");
        // There are 27 matching devices: the first page shows 20, and the load-more adds 7.
        for (int i = 1; i <= 27; i++) device("ds_pages", 72200 + i, "BelneTia_P" + i, "Hall fan " + i);
        SearchActivity search = open("ds_pages");
        RecyclerView grid = grid(search.getWindow().getDecorView());
        search(search, "hall");
        assertTrue(TestUi.until(() -> grid.getAdapter().getItemCount() == 20));
        TestUi.loadMoreFailsThenRetries(grid); // this load-more fails, and its page is asked for again
        assertTrue(TestUi.until(() -> grid.getAdapter().getItemCount() == 27));
        // "hall fan 2" matches "Hall fan 2" and "Hall fan 20" to "Hall fan 27", 1 plus 8 giving 9.
        // The grid holds exactly these 9 rather than adding them to the 27, so a new search starts
        // again from page 1.
        search(search, "hall fan 2");  // 2 and 20 to 27, from page 1 again
        assertTrue(TestUi.until(() -> grid.getAdapter().getItemCount() == 9));
    }

    @Test
    public void unbindsAResult() throws Exception {
        TestUi.signIn("ds_unbind");
        device("ds_unbind", 72101, "BelneTia_U1", "gone soon");
        device("ds_unbind", 72102, "BelneTia_U2", "gone soon too");
        SearchActivity search = open("ds_unbind");
        RecyclerView grid = grid(search.getWindow().getDecorView());
        search(search, "gone");
        assertTrue(TestUi.until(() -> grid.getAdapter().getItemCount() == 2));
        // A long press shows the first card's delete icon. After a confirmed tips dialog that
        // device leaves DeviceApi.DEVICES, and the other device is then the only card.
        card(grid, 0).findViewById(R.id.bgLayout).performLongClick();
        card(grid, 0).findViewById(R.id.deleteImg).performClick();
        answerTips(search, true);
        assertTrue(TestUi.until(() -> grid.getAdapter().getItemCount() == 1));
        assertFalse(DeviceApi.DEVICES.containsKey(72101));
        assertEquals("gone soon too", ((TextView) card(grid, 0).findViewById(R.id.deviceTitle1)).getText().toString());
    }
}
