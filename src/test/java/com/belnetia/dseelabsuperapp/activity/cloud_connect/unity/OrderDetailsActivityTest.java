/*
 * Tests the order screen opened when the maker's engine sends a "pay" message. pay() builds that
 * message from material ids, waits until the screen shows an order number or a tips dialog, and
 * returns the screen. last() and lastVideo() read the newest order and the newest video from the
 * StoreApi and UnityApi objects the tests query. The tests show four things: only unowned
 * materials are ordered, paying needs enough balance, taps do nothing before an order exists, and
 * an existing pending order is deleted before a new one is made.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.store.TransactionResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import standin.CloudServer;
import standin.StoreApi;
import standin.UnityApi;

/** Checking out a creation: the order of its unbought parts, paid from the balance or recharge offered, cancelled, a pending one deleted first. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailsActivityTest {

    /** the engine's "pay" for a creation using these materials, and the order page it opens once shown */
    static OrderDetailsActivity pay(UnityPlayerActivity maker, int... ids) {
        StringBuilder materials = new StringBuilder();
        // Builds a JSON array of type-4 materials, with a comma before every entry except the
        // first. For example, ids 401 and 402 give
        // {"type":4,"id":401,...},{"type":4,"id":402,...}.
        for (int id : ids) materials.append(materials.length() == 0 ? "" : ",").append("{\"type\":4,\"id\":").append(id).append(",\"url\":\"u\"}");
        maker.ReceiveUnityMessage("{\"message\":\"pay\",\"coverId\":\"11\",\"resultId\":\"12\",\"title\":\"My show\",\"materials\":[" + materials + "]}");
        // The message makes the maker start the order screen, which TestUi.next returns.
        OrderDetailsActivity order = (OrderDetailsActivity) TestUi.next(maker);
        // Either outcome ends the wait: an order number on screen, or the tips dialog shown on a
        // pending-order conflict, which the caller then answers.
        TestUi.until(() -> !TestUi.text(order, R.id.orderSn).isEmpty()
                || order.getSupportFragmentManager().findFragmentByTag("TipsDialogFragment") != null);
        return order;
    }

    static StoreApi.Order last(String user) {
        // The newest order is the last entry in the account's order list.
        return StoreApi.account(user).orders.get(StoreApi.account(user).orders.size() - 1);
    }

    @Test
    public void payFromTheBalanceThenOnlyUnboughtPartsAreOrdered() throws Exception {
        TestUi.signIn("unity_pay");
        UnityPlayerActivity maker = UnityPlayerActivityTest.maker("free", "");
        OrderDetailsActivity order = pay(maker, 401, 402);
        String orderNo = last("unity_pay").orderNo;
        assertEquals(order.getString(R.string.dl_order_number) + orderNo, TestUi.text(order, R.id.orderSn));
        assertEquals("4.00", TestUi.text(order, R.id.totalMoneyTv));
        assertEquals("My show", TestUi.text(order, R.id.goodsTitleTv));
        // The pattern accepts 29:50 to 29:59, so a few seconds passing before the text is read
        // does not fail the check.
        assertTrue(TestUi.text(order, R.id.waitTimeTv).matches("Pay within 29:5\\d")); // counting down from 30:00
        UnityApi.Video video = UnityApi.VIDEOS.get(lastVideo());
        assertEquals("My show", video.title);
        // Sets are compared because the order of the video's parts is not checked.
        assertEquals(new HashSet<>(Arrays.asList(401, 402)), new HashSet<>(video.parts));

        order.findViewById(R.id.copyTv).performClick();
        // The clipboard receives the bare order number, without the label shown in front of it on
        // screen.
        assertEquals(orderNo, ((ClipboardManager) order.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(order.getString(R.string.copy_successful), ShadowToast.getTextOfLatestToast());

        order.findViewById(R.id.buyView).performClick();
        // With too little balance, buying opens the recharge dialog instead of paying. It is
        // cancelled so the same order can be bought again.
        assertTrue(TestUi.until(() -> order.getSupportFragmentManager().findFragmentByTag("RechargeDialogFragment") != null));
        Fragment recharge = order.getSupportFragmentManager().findFragmentByTag("RechargeDialogFragment");
        recharge.getView().findViewById(R.id.dialogs_cancel).performClick();

        // Credits the account so that the second buy goes through.
        StoreApi.credit("unity_pay", 500);
        order.findViewById(R.id.buyView).performClick();
        // A successful payment finishes the order screen and starts the result screen, and the
        // materials become owned by the account.
        assertTrue(TestUi.until(order::isFinishing));
        assertEquals(TransactionResultActivity.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());
        assertEquals(100, StoreApi.balance("unity_pay"));
        assertTrue(StoreApi.account("unity_pay").owned.containsAll(Arrays.asList(401, 402)));

        OrderDetailsActivity second = pay(maker, 401, 404);
        assertEquals("4.50", TestUi.text(second, R.id.totalMoneyTv));
        // 401 is owned after the first payment, so the new video lists only 404, and the 4.50
        // total is the price of 404 alone.
        assertEquals(Arrays.asList(404), UnityApi.VIDEOS.get(lastVideo()).parts);
    }

    @Test
    public void tapsDoNothingUntilTheOrderIsShown() throws Exception {
        TestUi.signIn("unity_early");
        // The tokens are expired so that the screen never receives an order. They are put back
        // before the assertion so the rest of the run is unaffected.
        Map<String, String> saved = TestUi.expireTokens();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class)
                .putExtra("obj", "{\"coverId\":\"11\",\"resultId\":\"12\",\"title\":\"My show\",\"materials\":[]}");
        OrderDetailsActivity order = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
        TestUi.settle();
        order.findViewById(R.id.copyTv).performClick();
        order.findViewById(R.id.buyView).performClick();
        order.findViewById(R.id.cancelOrderView).performClick();
        CloudServer.TOKENS.putAll(saved);
        // No tap started another screen while there was no order.
        assertNull(shadowOf(order).getNextStartedActivity());
    }

    static int lastVideo() {
        // The newest video is the one with the largest id. This throws if no video exists yet.
        return UnityApi.VIDEOS.keySet().stream().max(Integer::compare).get();
    }

    @Test
    public void aPendingOrderIsDeletedFirstAndTheNewOneCancelled() throws Exception {
        TestUi.signIn("unity_pending");
        UnityPlayerActivity maker = UnityPlayerActivityTest.maker("free", "");
        pay(maker, 404);
        // The first pay leaves a pending order on the account, whose id is kept for comparison.
        int pending = last("unity_pending").orderId;

        OrderDetailsActivity order = pay(maker, 404);
        // The second pay hits the conflict tip. Confirming it deletes the pending order before a
        // new one is created.
        assertEquals(order.getString(R.string.dl_create_order_confilict_tip), CreateDialogTest.confirm(order));
        assertTrue(TestUi.until(() -> !TestUi.text(order, R.id.orderSn).isEmpty()));
        assertEquals(1, StoreApi.account("unity_pending").orders.size());
        // Exactly one order remains and its id differs, so the old order was deleted rather than
        // reused.
        assertNotEquals(pending, last("unity_pending").orderId);

        order.findViewById(R.id.cancelOrderView).performClick();
        // Cancelling asks first. After confirming, the order list is empty and the maker is
        // started again.
        assertEquals(order.getString(R.string.dl_cancel_order_confirm), CreateDialogTest.confirm(order));
        assertTrue(TestUi.until(() -> shadowOf(order).peekNextStartedActivity() != null));
        assertTrue(StoreApi.account("unity_pending").orders.isEmpty());
        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());
    }
}
