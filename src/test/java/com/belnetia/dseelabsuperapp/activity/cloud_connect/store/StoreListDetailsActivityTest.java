/*
 * Tests StoreListDetailsActivity, opened either directly with an id extra via open or from the
 * store grid. It checks the shown fields, the controls that depend on ownership, likes, adding to
 * the cart and reporting, against StoreApi's catalogue and accounts. open and the other tests wait
 * until the name view has text, which marks the details reply as applied. The expired-token case
 * takes the tokens away through TestUi.expireTokens and puts them back into CloudServer.TOKENS
 * afterwards.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.CloudServer;
import standin.StoreApi;

/** Material details: what is shown, owned or not; like and unlike; add to the cart; report. */
@RunWith(RobolectricTestRunner.class)
public class StoreListDetailsActivityTest {

    /** the details of a material, opened as the store grid opens them */
    public static StoreListDetailsActivity open(String user, int id) throws Exception {
        TestUi.signIn(user);
        Bundle extras = new Bundle();
        // putSerializable stores the id as a boxed Integer; the expired-token test below passes it
        // with putExtra instead.
        extras.putSerializable("id", id);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreListDetailsActivity.class).putExtras(extras);
        StoreListDetailsActivity details = Robolectric.buildActivity(StoreListDetailsActivity.class, intent).setup().get();
        // An empty name means the details reply has not been applied yet.
        assertTrue(TestUi.until(() -> !TestUi.text(details, R.id.goodsName).isEmpty()));
        return details;
    }

    @Test
    public void gridOpensAVideosDetails() throws Exception {
        HomeStoreFragment store = HomeStoreFragmentTest.storeTab("detailsgrid");
        assertTrue(TestUi.until(() -> HomeStoreFragmentTest.grid(store, 0) == 4));
        ViewPager pager = store.getView().findViewById(R.id.vpViews);
        ((ViewGroup) ((ViewGroup) store.getView().findViewById(R.id.tabDescLayout)).getChildAt(0)).getChildAt(1).performClick();
        assertTrue(TestUi.until(() -> HomeStoreFragmentTest.grid(store, 1) == 20));
        RecyclerView grid = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.recyclerView);
        // Idles so the grid is laid out and a view holder exists at position 1.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Position 1 is the second video, so the details show "Video 2".
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.materialImg).performClick();
        StoreListDetailsActivity details = (StoreListDetailsActivity) TestUi.next(store.getActivity());
        assertTrue(TestUi.until(() -> !TestUi.text(details, R.id.goodsName).isEmpty()));
        assertEquals("Video 2", TestUi.text(details, R.id.goodsName));
        assertEquals("A video for the fan, number 2", TestUi.text(details, R.id.goodsDescTv));
        assertEquals("Studio C", TestUi.text(details, R.id.headNameTv));
        assertTrue(TestUi.text(details, R.id.goodsDescGroup).contains("mp4"));
        assertTrue(TestUi.text(details, R.id.goodsDescGroup).contains("1024x1024"));
        assertEquals("2", TestUi.text(details, R.id.likeNumTv));
        assertEquals(details.getString(R.string.dl_copy_right_allow_all), TestUi.text(details, R.id.headDescTv));
        assertEquals("2.50", TestUi.text(details, R.id.belnetiaMoneyTv));
        // For a video, the player and add-to-cart are visible and lookTv is gone.
        assertEquals(View.VISIBLE, details.findViewById(R.id.exoView).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.lookTv).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.addCartView).getVisibility());
    }

    @Test
    public void detailsShownWhenTheOwnedCheckFails() throws Exception {
        TestUi.signIn("detailsexpired");
        // With the tokens expired, the screen still shows the material's name. The saved map is
        // put back with putAll so later tests can use those sessions.
        Map<String, String> saved = TestUi.expireTokens();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreListDetailsActivity.class).putExtra("id", 106);
        StoreListDetailsActivity details = Robolectric.buildActivity(StoreListDetailsActivity.class, intent).setup().get();
        assertTrue(TestUi.until(() -> !TestUi.text(details, R.id.goodsName).isEmpty()));
        CloudServer.TOKENS.putAll(saved);
    }

    @Test
    public void ownedModelShowsImagesAndNoBuying() throws Exception {
        // Ownership is set before opening. The screen then shows "already owned", hides
        // add-to-cart as INVISIBLE so it keeps its space, and disables buy now. As a model, it
        // shows an image banner counting 1 of 3.
        StoreApi.account("detailsowner").owned.add(202);
        StoreListDetailsActivity details = open("detailsowner", 202);
        assertEquals("Model 2", TestUi.text(details, R.id.goodsName));
        assertEquals("1/3", TestUi.text(details, R.id.imgNumTv));
        assertEquals(View.VISIBLE, details.findViewById(R.id.imgBanner).getVisibility());
        assertTrue(TestUi.text(details, R.id.goodsDescGroup).contains("2000"));
        assertEquals(View.INVISIBLE, details.findViewById(R.id.addCartView).getVisibility());
        assertEquals(details.getString(R.string.dl_already_owned), TestUi.text(details, R.id.buyNowView));
        assertFalse(details.findViewById(R.id.buyNowView).isEnabled());
    }

    @Test
    public void likeAndUnlike() throws Exception {
        StoreListDetailsActivity details = open("detailsliker", 103);
        details.findViewById(R.id.surportLayout).performClick();
        // Material 103 starts at 3 likes. The first tap takes it to 4 in both the view and the
        // catalogue and adds it to the user's likes; the second brings it back to 3.
        assertTrue(TestUi.until(() -> TestUi.text(details, R.id.likeNumTv).equals("4")));
        assertTrue(StoreApi.account("detailsliker").likes.contains(103));
        assertEquals(4, StoreApi.CATALOGUE.get(103).likes);
        details.findViewById(R.id.surportLayout).performClick();
        assertTrue(TestUi.until(() -> TestUi.text(details, R.id.likeNumTv).equals("3")));
        assertFalse(StoreApi.account("detailsliker").likes.contains(103));
    }

    @Test
    public void addToCartFliesToTheCart() throws Exception {
        StoreListDetailsActivity details = open("detailscart", 104);
        ViewGroup cartParent = (ViewGroup) details.findViewById(R.id.shoppingBtn).getParent();
        // Counted before the tap, so the count after the toast shows that any view the effect
        // added has been removed again.
        int children = cartParent.getChildCount();
        details.findViewById(R.id.addCartView).performClick();
        assertTrue(TestUi.until(() -> ShadowToast.getLatestToast() != null));
        assertEquals(details.getString(R.string.dl_add_to_cart_success), ShadowToast.getTextOfLatestToast());
        assertTrue(StoreApi.account("detailscart").cart.containsValue(104));
        // the flown copy of the cart icon is gone once the effect ended
        assertEquals(children, cartParent.getChildCount());
    }

    @Test
    public void reportWithReasonAndText() throws Exception {
        StoreListDetailsActivity details = open("detailsreport", 105);
        details.findViewById(R.id.moreBtn).performClick();
        // The more button shows a PopupWindow, found through the application shadow's latest
        // popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.reportLayout).performClick();
        StoreReportActivity report = (StoreReportActivity) TestUi.next(details);
        ListView reasons = report.findViewById(R.id.listView);
        // Clicks the reason at position 2 with id 2; the stored report lists 3 for it.
        reasons.performItemClick(reasons.getAdapter().getView(2, null, reasons), 2, 2);
        ((EditText) report.findViewById(R.id.remarkEdit)).setText("not mine");
        assertEquals("32", TestUi.text(report, R.id.wordNumTv));
        report.findViewById(R.id.commitBtn).performClick();
        // Commit finishes the screen asynchronously, so the test waits on isFinishing before
        // checking the toast and the stored report of id, reason and text.
        assertTrue(TestUi.until(report::isFinishing));
        assertEquals(report.getString(R.string.dl_submit_success), ShadowToast.getTextOfLatestToast());
        assertEquals("[105 3 not mine]", StoreApi.account("detailsreport").reports.toString());
    }
}
