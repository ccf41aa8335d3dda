/*
 * Exercises the store tab inside HomeActivity and provides static helpers that the other store
 * tests reuse. cloud calls the server through HttpManager2 and blocks until a listener fires;
 * order builds an unpaid order with it. dialogOk and nextScreen wait for asynchronous UI before
 * acting, and storeTab and grid find the store fragment and count a page's items. Tests poll with
 * TestUi.until because replies arrive later than the call that asked for them. The region test
 * changes the stored area and the Url host, and undoes both in finally.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.activity.HomeActivity;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.RequestType;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.net.Url;
import com.belnetia.dseelabsuperapp.utils.SPUtil;
import com.belnetia.dseelabsuperapp.widget.ObservableScrollView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The store tab: banner, type tabs, a grid per type with paging, the tab bar pinned on scroll. */
@RunWith(RobolectricTestRunner.class)
public class HomeStoreFragmentTest {

    /** a call to the cloud through the app's own client, as a screen makes it; the reply's data */
    public static String cloud(String method, String path, HashMap<String, Object> params) {
        // A one-element array lets the anonymous listener write the reply that the enclosing
        // method returns. Null means no callback has fired yet, which is what the wait below polls
        // for.
        String[] reply = new String[1];
        HttpManager2.OnHttpRequestListner listener = new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo info) {
                // On success the reply's data is returned as text, which callers such as order
                // parse as JSON.
                reply[0] = String.valueOf(info.data);
            }

            @Override
            public void failed(int code, String msg) {
                // A failure also fills the slot, so the wait ends on errors too. The code is
                // visible in the returned text, and parsing it as JSON throws.
                reply[0] = "failed " + code;
            }
        };
        // Any method other than GET is sent as a POST with a JSON body.
        if (method.equals("GET")) HttpManager2.getInstance().doGetRequest(path, params, listener);
        else HttpManager2.getInstance().doPostRequest(path, params, RequestType.Json, listener);
        assertTrue(TestUi.until(() -> reply[0] != null));
        return reply[0];
    }

    /** an unpaid order of these materials, as PaymentActivity makes it; its id */
    public static int order(int... resourceIds) throws Exception {
        // Each resource id becomes one shop item with inner set to 1. For example, order(107, 110)
        // posts two entries and returns orderId from the reply's data.
        List<HashMap<String, Object>> items = new ArrayList<>();
        for (int id : resourceIds) {
            HashMap<String, Object> item = new HashMap<>();
            item.put("inner", 1);
            item.put("resourceId", id);
            items.add(item);
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("shopItems", items);
        return new JSONObject(cloud("POST", "juri/rest/v1/user/order", params)).getInt("orderId");
    }

    /** taps OK on the dialog the screen shows under this tag */
    public static void dialogOk(Activity screen, String tag) {
        FragmentManager fm = ((FragmentActivity) screen).getSupportFragmentManager();
        // Waits for both the fragment and its Dialog, because a DialogFragment can be found by tag
        // before its dialog has been created.
        assertTrue(TestUi.until(() -> fm.findFragmentByTag(tag) != null && ((DialogFragment) fm.findFragmentByTag(tag)).getDialog() != null));
        ((DialogFragment) fm.findFragmentByTag(tag)).getDialog().findViewById(R.id.dialogs_ok).performClick();
        // Idles so the effects of OK have run before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** the screen that the activity starts next, once the cloud answered */
    public static Activity nextScreen(Activity from) {
        // peekNextStartedActivity leaves the intent queued, so TestUi.next can still take it
        // afterwards.
        assertTrue(TestUi.until(() -> shadowOf(from).peekNextStartedActivity() != null));
        return TestUi.next(from);
    }

    public static HomeStoreFragment storeTab(String user) throws Exception {
        TestUi.signIn(user);
        // The extra type 1 opens HomeActivity on the store tab. The loop then picks the store
        // fragment out of those the activity added, and fails if there is none.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("type", 1);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeStoreFragment) return (HomeStoreFragment) f;
        }
        throw new AssertionError("no store tab");
    }

    /** the number of materials in the grid of the store tab's page */
    public static int grid(HomeStoreFragment store, int page) {
        // The page fragment is reached through the pager adapter's getItem. A page whose view does
        // not exist yet returns -1, and one without an adapter returns 0, so waits on a positive
        // count keep polling.
        ViewPager pager = store.getView().findViewById(R.id.vpViews);
        View pageView = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
        if (pageView == null) return -1;
        RecyclerView list = pageView.findViewById(R.id.recyclerView);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void bannerTabsGridsPagingAndPinnedTabs() throws Exception {
        HomeStoreFragment store = storeTab("storehome");
        View root = store.getView();
        ViewGroup banner = root.findViewById(R.id.banner);
        // Waits until the banner's inner pager has an adapter and the first page shows four
        // materials. After that, the banner holds three pages and the tab strip holds five tabs.
        assertTrue(TestUi.until(() -> ((ViewPager) banner.getChildAt(0)).getAdapter() != null && grid(store, 0) == 4));
        assertEquals(3, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        ViewGroup tabs = root.findViewById(R.id.tabDescLayout);
        assertEquals(5, ((ViewGroup) tabs.getChildAt(0)).getChildCount());

        // the video tab: a page of 20, and the next page at the bottom
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        // Tab 1 is the video page; its first load shows 20 materials.
        assertTrue(TestUi.until(() -> grid(store, 1) == 20));
        ObservableScrollView scroll = root.findViewById(R.id.sv_contentView);
        // Idles so the scroll view is laid out, then scrolls past the bottom. That loads the next
        // page and takes the count from 20 to 24.
        shadowOf(Looper.getMainLooper()).idle();
        scroll.scrollTo(0, 100000);
        assertTrue(TestUi.until(() -> grid(store, 1) == 24));
        // After the scroll, the tab bar has been moved into ll_contentView2, which is where it
        // stays pinned.
        assertEquals(root.findViewById(R.id.ll_contentView2), tabs.getParent());

        // leaving the tab keeps its list; coming back starts again from its first page
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(24, grid(store, 1));
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        assertTrue(TestUi.until(() -> grid(store, 1) == 20));
    }

    @Test
    public void videoOnlyRegion() throws Exception {
        // SPUtil is initialised here because this runs before storeTab signs anyone in. Area 1,
        // followed by initHostIp, gives a store with a single video tab.
        SPUtil.init(RuntimeEnvironment.getApplication());
        SPUtil.getInstance().putInt("sp_area_key", 1);
        Url.initHostIp(RuntimeEnvironment.getApplication());
        try {
            HomeStoreFragment store = storeTab("storevideoonly");
            ViewGroup tabs = store.getView().findViewById(R.id.tabDescLayout);
            assertEquals(1, ((ViewGroup) tabs.getChildAt(0)).getChildCount());
            assertTrue(TestUi.until(() -> grid(store, 0) == 20));
            shadowOf(Looper.getMainLooper()).idle();
            ((ObservableScrollView) store.getView().findViewById(R.id.sv_contentView)).scrollTo(0, 100000);
            assertTrue(TestUi.until(() -> grid(store, 0) == 24));
        } finally {
            // Reverted in finally, area first and then initHostIp, in the same order as the setup
            // above.
            SPUtil.getInstance().putInt("sp_area_key", 0);
            Url.initHostIp(RuntimeEnvironment.getApplication());
        }
    }
}
