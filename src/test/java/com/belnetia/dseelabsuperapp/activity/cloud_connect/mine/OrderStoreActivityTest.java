/*
 * Drives OrderStoreActivity against the orders that StoreApi keeps for a signed-in user. The first
 * test cancels one of two unpaid orders and pays the other from the credited balance. It then
 * returns to the screen and opens the paid order's details. The second test checks that each tab
 * pages on its own and that a failed next-page load can be made again. tab reads a page's list
 * straight from the pager's children, and scrollToEnd gives a list a real size so that a scroll
 * can reach its end.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.store.HomeStoreFragmentTest;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.store.ShoppingCartActivityTest;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.store.StoreListDetailsActivityTest;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.store.TransactionResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.CloudServer;
import standin.StoreApi;

/** Shop orders: the unpaid and paid tabs, cancel, pay, an order's details. */
@RunWith(RobolectricTestRunner.class)
public class OrderStoreActivityTest {

    /** the list on the page of the two tabs (0 unpaid, 1 paid) */
    static RecyclerView tab(OrderStoreActivity orders, int page) {
        // The page index is used as the child index inside vpViews, so both pages' views must be
        // attached.
        ViewGroup pager = orders.findViewById(R.id.vpViews);
        return pager.getChildAt(page).findViewById(R.id.widget_recycler_view);
    }

    @Test
    public void cancelPayAndDetails() throws Exception {
        TestUi.signIn("orderuser");
        StoreApi.credit("orderuser", 1500);
        int first = HomeStoreFragmentTest.order(114);  // 14.50
        HomeStoreFragmentTest.order(116);
        // The controller is kept so the lifecycle can be stepped later.
        ActivityController<OrderStoreActivity> screen = Robolectric.buildActivity(OrderStoreActivity.class).setup();
        OrderStoreActivity orders = screen.get();
        assertTrue(TestUi.until(() -> tab(orders, 0).getAdapter().getItemCount() == 2));
        assertEquals(0, tab(orders, 1).getAdapter().getItemCount());

        TestUi.row(tab(orders, 0), 0).findViewById(R.id.cancelOrderView).performClick();
        HomeStoreFragmentTest.dialogOk(orders, "TipsDialogFragment");
        // The order left in the account is first, so the cancelled row 0 was the order for 116.
        assertTrue(TestUi.until(() -> tab(orders, 0).getAdapter().getItemCount() == 1));
        assertEquals(first, StoreApi.account("orderuser").orders.get(0).orderId);
        assertEquals(1, StoreApi.account("orderuser").orders.size());

        // Pays the remaining order, the 14.50 one, from the balance.
        TestUi.row(tab(orders, 0), 0).findViewById(R.id.buyView).performClick();
        assertTrue(HomeStoreFragmentTest.nextScreen(orders) instanceof TransactionResultActivity);
        assertEquals(0, tab(orders, 0).getAdapter().getItemCount());
        // 1500 credited minus 1450 paid leaves 50.
        assertEquals(50, StoreApi.balance("orderuser"));

        // back from the result: the paid tab shows the order
        screen.pause().stop().restart().start().resume();
        orders.findViewById(R.id.consumerTv).performClick();
        assertTrue(TestUi.until(() -> tab(orders, 1).getAdapter().getItemCount() == 1));
        View paid = TestUi.row(tab(orders, 1), 0);
        // Paid rows hide the pay button.
        assertEquals(View.GONE, paid.findViewById(R.id.buyView).getVisibility());
        ((View) paid.findViewById(R.id.orderItemsView).getParent()).performClick();
        OrderStoreDetailsActivity details = (OrderStoreDetailsActivity) TestUi.next(orders);
        // The order number shown ends with the order's id.
        assertTrue(TestUi.text(details, R.id.orderSn).endsWith(String.valueOf(first)));
        assertEquals("14.50", TestUi.text(details, R.id.totalMoneyTv));
        assertEquals(View.VISIBLE, details.findViewById(R.id.payedLayout).getVisibility());
    }

    /** lays the list out in a short window and scrolls it to its end, as a finger does to load more */
    static void scrollToEnd(RecyclerView list) {
        // Measuring and laying out at exactly 480 by 300 gives the otherwise unmeasured list a
        // window, so scrollBy can move it.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 300);
        list.scrollBy(0, -100);
        // A scroll far past the content stops at the last row.
        list.scrollBy(0, 100000);
    }

    @Test
    public void eachTabLoadsItsOwnNextPageAgainAfterAFailure() throws Exception {
        TestUi.signIn("orderpages");
        for (int i = 1; i <= 42; i++) {
            StoreApi.Order order = new StoreApi.Order();
            order.orderId = 9000 + i;
            order.orderNo = "N" + i;
            // Even numbers get status 3 and odd ones status 1, so there are 21 of each. Each tab
            // gets a full page of 20 and one row more.
            order.status = i % 2 == 0 ? 3 : 1;
            StoreApi.account("orderpages").orders.add(order);
        }
        OrderStoreActivity orders = Robolectric.buildActivity(OrderStoreActivity.class).setup().get();
        assertTrue(TestUi.until(() -> tab(orders, 0).getAdapter().getItemCount() == 20));
        // With the tokens taken away the next-page request fails; saved holds them so they can be
        // put back.
        java.util.Map<String, String> saved = TestUi.expireTokens();
        scrollToEnd(tab(orders, 0));
        TestUi.settle();
        // After the failure, tab 0's load-more bar is hidden again.
        assertEquals(View.GONE, ((ViewGroup) orders.findViewById(R.id.vpViews)).getChildAt(0).findViewById(R.id.widget_load_more_bar).getVisibility());
        CloudServer.TOKENS.putAll(saved);
        // With the tokens restored, the same scroll loads the 21st row, so the failed attempt did
        // not stop paging.
        scrollToEnd(tab(orders, 0));
        assertTrue(TestUi.until(() -> tab(orders, 0).getAdapter().getItemCount() == 21));
        // Tab 1 loads its own first page and then its own next page, apart from tab 0's.
        orders.findViewById(R.id.consumerTv).performClick();
        assertTrue(TestUi.until(() -> tab(orders, 1).getAdapter().getItemCount() == 20));
        scrollToEnd(tab(orders, 1));
        assertTrue(TestUi.until(() -> tab(orders, 1).getAdapter().getItemCount() == 21));
    }
}
