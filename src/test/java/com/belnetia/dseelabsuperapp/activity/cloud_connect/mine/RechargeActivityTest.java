/*
 * Checks RechargeActivity and RechargeHistoryDetailsActivity against the StoreApi account of a
 * signed-in user. Balance and history come from state seeded here: a credit, a paid order, and
 * recharge and consumption records written by records. page reads a history tab's list by its
 * pager child index. The paging test reuses OrderStoreActivityTest.scrollToEnd.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.store.HomeStoreFragmentTest;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.store.ShoppingCartActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import standin.StoreApi;


/** Recharge: the balance, an unpaid recharge, the recharge and consumption history, the instructions. */
@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {

    /**
     * Page 0 is the recharge history and page 1 the consumption history, matching the rechargeTv
     * and consumerTv tabs.
     */
    static RecyclerView page(RechargeHistoryDetailsActivity history, int page) {
        ViewGroup pager = history.findViewById(R.id.vpViews);
        return pager.getChildAt(page).findViewById(R.id.widget_recycler_view);
    }

    @Test
    public void unpaidRechargeHistoryAndInstructions() throws Exception {
        TestUi.signIn("rechargeuser");
        StoreApi.credit("rechargeuser", 500);
        HashMap<String, Object> channel = new HashMap<>();
        channel.put("channel", 3);
        // Pays the order for 101 with channel 3. 500 credited minus 150 leaves 350, which is shown
        // as 3.50.
        HomeStoreFragmentTest.cloud("POST", "juri/rest/v1/user/order/" + HomeStoreFragmentTest.order(101) + "/pay", channel);

        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        assertTrue(TestUi.until(() -> TestUi.text(recharge, R.id.balanceTv).endsWith("3.50")));
        // The recharge tap ends in the unpaid toast and leaves the balance at 350.
        recharge.findViewById(R.id.rechargeBtn).performClick();
        assertTrue(TestUi.until(() -> ShadowToast.getLatestToast() != null));
        assertEquals(recharge.getString(R.string.dl_recharge_unpaid), ShadowToast.getTextOfLatestToast());
        assertEquals(350, StoreApi.balance("rechargeuser"));
        assertTrue(TestUi.text(recharge, R.id.balanceTv).endsWith("3.50"));

        recharge.findViewById(R.id.widget_title_right).performClick();
        RechargeHistoryDetailsActivity history = (RechargeHistoryDetailsActivity) TestUi.next(recharge);
        assertTrue(TestUi.until(() -> page(history, 0).getAdapter().getItemCount() == 1));
        // The recharge history then lists one row with the unpaid status text.
        assertEquals(history.getString(R.string.dl_order_type_unpaid), ((TextView) TestUi.row(page(history, 0), 0).findViewById(R.id.statusTv)).getText().toString());
        history.findViewById(R.id.consumerTv).performClick();
        assertTrue(TestUi.until(() -> page(history, 1).getAdapter().getItemCount() == 1));
        // The consumption row is the 150 paid for order 101, shown as 1.50.
        assertEquals("1.50", ((TextView) TestUi.row(page(history, 1), 0).findViewById(R.id.moneyTv)).getText().toString());

        recharge.findViewById(R.id.instructionTv).performClick();
        assertTrue(TestUi.next(recharge) instanceof RechargeIntructionActivity);
    }

    /**
     * Appends count records numbered from 1, each with orderNo "N" plus its number and status 3.
     */
    private static void records(java.util.List<java.util.Map<String, Object>> list, int count) {
        for (int i = 1; i <= count; i++) {
            java.util.Map<String, Object> record = new HashMap<>();
            record.put("id", i);
            record.put("orderNo", "N" + i);
            record.put("status", 3);
            list.add(record);
        }
    }

    @Test
    public void eachHistoryTabLoadsItsOwnNextPage() throws Exception {
        TestUi.signIn("historypages");
        // 21 records of each kind give both tabs a first page of 20, with one row left for each
        // next page.
        records(StoreApi.account("historypages").recharges, 21);
        records(StoreApi.account("historypages").consumes, 21);
        RechargeHistoryDetailsActivity history = Robolectric.buildActivity(RechargeHistoryDetailsActivity.class).setup().get();
        assertTrue(TestUi.until(() -> page(history, 0).getAdapter().getItemCount() == 20 && page(history, 1).getAdapter().getItemCount() == 20));
        OrderStoreActivityTest.scrollToEnd(page(history, 0));
        assertTrue(TestUi.until(() -> page(history, 0).getAdapter().getItemCount() == 21));
        // Tab 1 is brought to the front before its list is scrolled.
        history.findViewById(R.id.consumerTv).performClick();
        OrderStoreActivityTest.scrollToEnd(page(history, 1));
        assertTrue(TestUi.until(() -> page(history, 1).getAdapter().getItemCount() == 21));
    }

    @Test
    public void emptyViewFollowsTheTabShown() throws Exception {
        TestUi.signIn("historyempty");
        // Only consumption records exist, so the recharge tab's list stays empty.
        records(StoreApi.account("historyempty").consumes, 1);
        RechargeHistoryDetailsActivity history = Robolectric.buildActivity(RechargeHistoryDetailsActivity.class).setup().get();
        assertTrue(TestUi.until(() -> page(history, 1).getAdapter().getItemCount() == 1));
        TestUi.settle();
        history.findViewById(R.id.consumerTv).performClick();
        // nothingLayout is one view for the whole screen. It is hidden on the consumption tab,
        // which has a row, and shown again on the empty recharge tab.
        assertEquals(View.GONE, history.findViewById(R.id.nothingLayout).getVisibility());
        history.findViewById(R.id.rechargeTv).performClick();
        assertEquals(View.VISIBLE, history.findViewById(R.id.nothingLayout).getVisibility());
    }
}
