/*
 * Tests MineMaterialActivity under Robolectric. Each test signs a user in, seeds the ids that user
 * owns in StoreApi and builds the activity. It then polls with TestUi.until, because the tab lists
 * fill in only after their requests are answered. The helpers tab and count reach through the
 * ViewPager's FragmentPagerAdapter to a page fragment's recycler, so each assertion reads what
 * that page's adapter holds. The tests cover the next page of a long list, selection across a
 * reload, a tab rebuilt by recreate, and a bought creation that is pushed, shown in its details
 * and deleted.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.DeviceTabSupport;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.store.HomeStoreFragmentTest;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.store.ShoppingCartActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import standin.AccountApi;
import standin.StoreApi;


/** Purchased materials: tabs by type, videos added to the device materials, a creation's details and delete. */
@RunWith(RobolectricTestRunner.class)
public class MineMaterialActivityTest {

    /**
     * Returns the recycler of the given pager page, or null while that page's fragment has no view
     * yet.
     */
    static RecyclerView tab(MineMaterialActivity mine, int page) {
        ViewPager pager = mine.findViewById(R.id.vpViews);
        View view = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
        // A page with no view has no list to read, so null is returned instead of throwing inside
        // a polling lambda.
        return view == null ? null : view.findViewById(R.id.widget_recycler_view);
    }

    /**
     * Item count of a page's list, or -1 before the page has a view. A condition such as count ==
     * 20 inside TestUi.until simply stays false until the list exists.
     */
    static int count(MineMaterialActivity mine, int page) {
        return tab(mine, page) == null ? -1 : tab(mine, page).getAdapter().getItemCount();
    }

    @Test
    public void videosPastTheFirstPageLoadAtTheEnd() throws Exception {
        TestUi.signIn("mineowner");
        // There are twenty-four owned ids, 101 to 124. The first reply fills 20 rows (asserted
        // below), which leaves 4 for the next page.
        for (int id = 101; id <= 124; id++) StoreApi.account("mineowner").owned.add(id);
        MineMaterialActivity mine = Robolectric.buildActivity(MineMaterialActivity.class).setup().get();
        assertTrue(TestUi.until(() -> count(mine, 0) == 20));
        ViewPager pager = mine.findViewById(R.id.vpViews);
        RecyclerView grid = DeviceTabSupport.grid(((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView());
        // Once this next-page load goes through, 20 + 4 = 24 rows are expected.
        TestUi.loadMoreFailsThenRetries(grid);
        assertTrue(TestUi.until(() -> count(mine, 0) == 24));
        TestUi.settle();
    }

    static boolean marked(RecyclerView list, int position) {
        ImageView mark = TestUi.row(list, position).findViewById(R.id.selectImg);
        // True only when the row's select mark was created from btn_selected, which is how a
        // chosen row is drawn.
        return shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.btn_selected;
    }

    @Test
    public void aReloadedListStartsWithNoneSelected() throws Exception {
        TestUi.signIn("mineselect");
        StoreApi.account("mineselect").owned.addAll(Arrays.asList(101, 102, 103));
        MineMaterialActivity mine = Robolectric.buildActivity(MineMaterialActivity.class).setup().get();
        // Three owned ids give three rows on page 0.
        assertTrue(TestUi.until(() -> count(mine, 0) == 3));
        RecyclerView list = tab(mine, 0);
        TestUi.row(list, 1).findViewById(R.id.selectImg).performClick();
        assertTrue(marked(list, 1));
        // another phone's change: the first one is gone, so 103 moves up to the selected place
        StoreApi.account("mineselect").owned.remove(101);
        // The pull asks for the list again and only two rows come back. Neither may keep the mark,
        // so a selection is not carried by position into the new data.
        TestUi.pull(mine.findViewById(R.id.widget_refresh_layout));
        assertTrue(TestUi.until(() -> count(mine, 0) == 2));
        assertFalse(marked(list, 0) || marked(list, 1));

        // select all while the list is reloading, before its reply
        mine.findViewById(R.id.selectAllText).performClick();
        // Select all is tapped, then a refresh is started and select all is tapped again while its
        // request is pending. After settling, the list must still hold exactly the two rows.
        TestUi.pull(mine.findViewById(R.id.widget_refresh_layout));
        mine.findViewById(R.id.selectAllText).performClick();
        TestUi.settle();
        assertEquals(2, count(mine, 0));
    }

    @Test
    public void tabComesBackWithItsTypeAfterARestart() throws Exception {
        TestUi.signIn("minerestore");
        StoreApi.account("minerestore").owned.add(117);
        ActivityController<MineMaterialActivity> screen = Robolectric.buildActivity(MineMaterialActivity.class).setup();
        assertTrue(TestUi.until(() -> count(screen.get(), 0) == 1));
        // recreate() destroys and rebuilds the activity, so the fragment read below is the one the
        // fragment manager restored.
        screen.recreate();
        MineMaterialsFragment tab = (MineMaterialsFragment) screen.get().getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = tab.getView().findViewById(R.id.widget_recycler_view);
        // The restored tab must list the single owned item again.
        assertTrue(TestUi.until(() -> list.getAdapter().getItemCount() == 1));
    }

    @Test
    public void tabsPushAndDeleteACreation() throws Exception {
        AccountApi.User user = TestUi.signIn("mineuser");
        user.nickname = "Nova";
        StoreApi.Account account = StoreApi.account("mineuser");
        // 117 and 203 are owned already; the paid order below adds the part 119.
        account.owned.addAll(Arrays.asList(117, 203));
        // a creation of the 3D maker, bought with its part
        StoreApi.credit("mineuser", 2000);
        // Registers the creation file 70001, named "My creation", which the maker item refers to
        // through makerVideoFileId.
        StoreApi.makerVideo(70001, "My creation", "");
        HashMap<String, Object> part = new HashMap<>();
        part.put("resourceId", 119);
        part.put("inner", 1);
        HashMap<String, Object> maker = new HashMap<>();
        maker.put("makerVideoFileId", 70001);
        maker.put("parts", Collections.singletonList(part));
        maker.put("inner", 1);
        HashMap<String, Object> params = new HashMap<>();
        params.put("makerItems", Collections.singletonList(maker));
        // Posts an order of one maker item with one part, each with inner set to 1; the reply's
        // orderId is paid next with channel 3.
        int orderId = new org.json.JSONObject(HomeStoreFragmentTest.cloud("POST", "juri/rest/v1/user/order", params)).getInt("orderId");
        HashMap<String, Object> channel = new HashMap<>();
        channel.put("channel", 3);
        HomeStoreFragmentTest.cloud("POST", "juri/rest/v1/user/order/" + orderId + "/pay", channel);
        // The payment took 1950 of the 2000 credited, leaving 50.
        assertEquals(50, StoreApi.balance("mineuser"));

        // My profile stays open behind: the materials refresh that the add posts leaves its name alone
        MineDataActivity profile = MineDataActivityTest.open();
        MineMaterialActivity mine = Robolectric.buildActivity(MineMaterialActivity.class).setup().get();
        assertTrue(TestUi.until(() -> count(mine, 0) == 3));  // 117, 119 and the creation
        // Selecting row 0 turns the title into dl_selected_count with {count} replaced by 1.
        TestUi.row(tab(mine, 0), 0).findViewById(R.id.selectImg).performClick();
        assertEquals(mine.getString(R.string.dl_selected_count).replace("{count}", "1"), TestUi.text(mine, R.id.titleText));
        mine.findViewById(R.id.addLayout).performClick();
        // The add's reply arrives later, so the toast is polled for.
        assertTrue(TestUi.until(() -> ShadowToast.getLatestToast() != null));
        assertEquals(mine.getString(R.string.dl_add_success), ShadowToast.getTextOfLatestToast());
        // Only the one selected id, 117, reaches the pushed list.
        assertEquals(Collections.singletonList(117), account.pushed);
        TestUi.settle();
        // The refresh that follows the add changes neither the profile's name row nor the stored
        // nickname.
        assertEquals("Nova", MineDataActivityTest.row(profile, R.id.nameLayout));
        assertEquals("Nova", user.nickname);

        ((ViewGroup) ((ViewGroup) mine.findViewById(R.id.tabDescLayout)).getChildAt(0)).getChildAt(1).performClick();
        // The second tab header is reached through the children of tabDescLayout, and that page
        // lists one item.
        assertTrue(TestUi.until(() -> count(mine, 1) == 1));

        // Row 2 of page 0 is the creation; tapping its picture opens MineMaterialDetailsActivity.
        TestUi.row(tab(mine, 0), 2).findViewById(R.id.materialImg).performClick();
        MineMaterialDetailsActivity details = (MineMaterialDetailsActivity) TestUi.next(mine);
        assertTrue(TestUi.until(() -> TestUi.text(details, R.id.goodsName).equals("My creation")));
        // The more button is shown for the creation. Its popup's reportLayout entry leads to a
        // TipsDialogFragment, and OK on that dialog closes the details screen.
        assertEquals(View.VISIBLE, details.findViewById(R.id.moreBtn).getVisibility());
        details.findViewById(R.id.moreBtn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.reportLayout).performClick();
        HomeStoreFragmentTest.dialogOk(details, "TipsDialogFragment");
        assertTrue(TestUi.until(details::isFinishing));
        // After the delete the account owns 117, 203 and the part 119, in that order.
        assertEquals(Arrays.asList(117, 203, 119), Arrays.asList(account.owned.toArray()));
    }
}
