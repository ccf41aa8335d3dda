/*
 * Tests PaymentActivity reached the way a user reaches it, through the details screen's buy-now
 * button via buyNow. Outcomes are checked in StoreApi's per-user account: the balance, owned
 * materials, and orders with their status. StoreApi.credit sets the balance first. The low-balance
 * case walks through RechargeDialogFragment and then a TipsDialogFragment about the pending order.
 * HomeStoreFragmentTest's dialogOk and nextScreen wait for the cloud between steps.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.mine.OrderStoreActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.mine.RechargeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StoreApi;

/** Paying from "buy now": paid from the balance, a free order at once, too little balance, an order pending. */
@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

    public static PaymentActivity buyNow(String user, int id) throws Exception {
        StoreListDetailsActivity details = StoreListDetailsActivityTest.open(user, id);
        details.findViewById(R.id.buyNowView).performClick();
        return (PaymentActivity) TestUi.next(details);
    }

    @Test
    public void paidFromTheBalance() throws Exception {
        StoreApi.credit("payer", 1000);
        PaymentActivity payment = buyNow("payer", 108);
        // Material 108 is priced at 8.50.
        assertEquals("8.50", TestUi.text(payment, R.id.priceTv));
        payment.findViewById(R.id.settlementView).performClick();
        assertTrue(HomeStoreFragmentTest.nextScreen(payment) instanceof TransactionResultActivity);
        assertTrue(payment.isFinishing());
        // 1000 credited minus the order leaves 150, so the balance counts in units in which 8.50
        // is 850.
        assertEquals(150, StoreApi.balance("payer"));
        assertTrue(StoreApi.account("payer").owned.contains(108));
        // A paid order has status 3, against 1 for the unpaid order in the low-balance case.
        assertEquals(3, StoreApi.account("payer").orders.get(0).status);
    }

    @Test
    public void withoutGoodsPayDoesNothing() throws Exception {
        TestUi.signIn("nogoodspayer");
        // Built with no intent extras, so there are no goods. Settling then neither finishes the
        // screen nor creates an order.
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        payment.findViewById(R.id.settlementView).performClick();
        assertFalse(payment.isFinishing());
        assertTrue(StoreApi.account("nogoodspayer").orders.isEmpty());
    }

    @Test
    public void freeOrderPaysAtOnce() throws Exception {
        PaymentActivity payment = buyNow("freepayer", 109);
        assertEquals("0.00", TestUi.text(payment, R.id.priceTv));
        payment.findViewById(R.id.settlementView).performClick();
        assertTrue(HomeStoreFragmentTest.nextScreen(payment) instanceof TransactionResultActivity);
        assertTrue(StoreApi.account("freepayer").owned.contains(109));
    }

    @Test
    public void tooLittleBalanceOffersRechargeThenThePendingOrder() throws Exception {
        // 100 credited is too little for material 113. Settling offers a recharge, whose OK opens
        // RechargeActivity, while the balance stays at 100 and one order is left at status 1.
        StoreApi.credit("poorpayer", 100);
        PaymentActivity payment = buyNow("poorpayer", 113);
        payment.findViewById(R.id.settlementView).performClick();
        HomeStoreFragmentTest.dialogOk(payment, "RechargeDialogFragment");
        assertTrue(TestUi.next(payment) instanceof RechargeActivity);
        assertEquals(100, StoreApi.balance("poorpayer"));
        assertEquals(1, StoreApi.account("poorpayer").orders.get(0).status);

        // Settling again with that order pending shows a tips dialog instead. Its OK opens the
        // order list and finishes payment without creating a second order.
        payment.findViewById(R.id.settlementView).performClick();
        HomeStoreFragmentTest.dialogOk(payment, "TipsDialogFragment");
        assertTrue(TestUi.next(payment) instanceof OrderStoreActivity);
        assertTrue(payment.isFinishing());
        assertEquals(1, StoreApi.account("poorpayer").orders.size());
    }
}
