/*
 * Checks MineNewsActivity's message list. It stores 25 messages for the signed-in user and expects
 * the first reply to fill 20 rows, with the newest, "Notice 25", on top. The next-page load must
 * bring the count to 25, with the oldest, "Notice 1", as the last row once the list is scrolled to
 * its end.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.MineApi;

/** The messages: the newest page first, the next page when the list is scrolled to its end. */
@RunWith(RobolectricTestRunner.class)
public class MineNewsActivityTest {

    @Test
    public void listsMessagesAndLoadsTheNextPage() throws Exception {
        TestUi.signIn("mine-news");
        for (int i = 1; i <= 25; i++) MineApi.message("mine-news", "Notice " + i, "Text " + i);
        MineNewsActivity news = Robolectric.buildActivity(MineNewsActivity.class).setup().get();
        RecyclerView list = news.findViewById(R.id.widget_recycler_view);
        assertTrue(TestUi.until(() -> list.getAdapter().getItemCount() == 20));
        // A count in the adapter does not mean rows are laid out, so child views are awaited
        // before a title is read.
        assertTrue(TestUi.until(() -> list.getChildCount() > 0));
        assertEquals("Notice 25", ((TextView) list.getChildAt(0).findViewById(R.id.newsTitle)).getText().toString());

        TestUi.loadMoreFailsThenRetries(list);
        assertTrue(TestUi.until(() -> list.getAdapter().getItemCount() == 25));
        // A scroll far beyond the content stops at the end, so the last child is the last row.
        list.scrollBy(0, 100000);
        assertTrue(TestUi.until(() -> list.getChildCount() > 0));
        assertEquals("Notice 1", ((TextView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.newsTitle)).getText().toString());
    }
}
