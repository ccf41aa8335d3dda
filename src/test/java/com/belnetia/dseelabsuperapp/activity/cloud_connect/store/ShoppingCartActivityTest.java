/*
 * Checks the cart screen against one user's account in StoreApi. Cart entries map a cart id to a
 * material id, and one seeded material is already owned, so loading drops it from both the list
 * and the account's cart. Taps on a row's selector parent and on select all drive the total and
 * the settle label. Deletion goes through a tips dialog, a pull-to-refresh drops materials owned
 * meanwhile, and settle carries the selection into PaymentActivity.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.StoreApi;

/** The cart: its list (materials owned meanwhile dropped), select, select all, delete, total, settle. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartActivityTest {

    @Test
    public void listSelectDeleteTotalAndSettle() throws Exception {
        TestUi.signIn("cartuser");
        StoreApi.Account account = StoreApi.account("cartuser");
        account.cart.put(1, 107);  // 7.50
        account.cart.put(2, 110);  // 10.50
        account.cart.put(3, 111);  // 11.50
        // Cart id 4 holds material 112, which is also owned, so only three rows appear and key 4
        // is removed from the cart.
        account.cart.put(4, 112);
        account.owned.add(112);
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        RecyclerView list = cart.findViewById(R.id.widget_recycler_view);
        assertTrue(TestUi.until(() -> list.getAdapter().getItemCount() == 3 && !account.cart.containsKey(4)));

        ((View) TestUi.row(list, 0).findViewById(R.id.selectorView).getParent()).performClick();
        // The tap goes to the selector's parent, the row area that toggles selection. One selected
        // row gives 7.50 and a settle label with the count in full-width brackets.
        assertEquals("7.50", TestUi.text(cart, R.id.priceTv));
        assertEquals(cart.getString(R.string.dl_settle) + "（1）", TestUi.text(cart, R.id.settlementView));
        cart.findViewById(R.id.selectorLayout).performClick();
        // Select all sums 7.50 + 10.50 + 11.50 = 29.50.
        assertEquals("29.50", TestUi.text(cart, R.id.priceTv));

        // Deleting row 1 (material 110) leaves cart keys 1 and 3 in order and a total of 7.50 +
        // 11.50 = 19.00. The remaining rows stay selected.
        TestUi.row(list, 1).findViewById(R.id.delectView).performClick();
        HomeStoreFragmentTest.dialogOk(cart, "TipsDialogFragment");
        assertTrue(TestUi.until(() -> list.getAdapter().getItemCount() == 2));
        assertEquals(Arrays.asList(1, 3), Arrays.asList(account.cart.keySet().toArray()));
        assertEquals("19.00", TestUi.text(cart, R.id.priceTv));

        // bought meanwhile elsewhere: a refresh drops it from the list, and the selection with it
        account.owned.add(111);
        TestUi.pull(cart.findViewById(R.id.widget_refresh_layout));
        assertTrue(TestUi.until(() -> list.getAdapter().getItemCount() == 1));
        // A total of 0.00 shows the refreshed list starts with nothing selected, even the row that
        // was selected before the refresh.
        assertEquals("0.00", TestUi.text(cart, R.id.priceTv));
        ((View) TestUi.row(list, 0).findViewById(R.id.selectorView).getParent()).performClick();
        assertEquals("7.50", TestUi.text(cart, R.id.priceTv));

        // Settle passes the single selected item on, so payment shows the same 7.50 and one row.
        cart.findViewById(R.id.settlementView).performClick();
        PaymentActivity payment = (PaymentActivity) TestUi.next(cart);
        assertEquals("7.50", TestUi.text(payment, R.id.priceTv));
        assertEquals(1, ((RecyclerView) payment.findViewById(R.id.widget_recycler_view)).getAdapter().getItemCount());
    }
}
