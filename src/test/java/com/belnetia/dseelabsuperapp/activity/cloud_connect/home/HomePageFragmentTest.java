/*
 * Tests the home tab's products and cases sub-pages in two languages, on a 360x3000dp screen so
 * long lists lay out in full. homePage signs in, picks the language on the login screen, opens
 * HomeActivity and returns the wanted child of HomePageFragment. list waits for a filled
 * RecyclerView and lays it out, and playing reads private ExoPlayer fields by reflection. The
 * tests cover the product list with its header video and pull-to-refresh, product details with two
 * video slots, case groups as tabs, re-attaching the home tab, a case page that is recreated, the
 * all-cases screen, and English content.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.activity.HomeActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.device.material.VideoPlayActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.home.info.ProjectInfo;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.home.view.TabLayoutProject;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.login.LoginActivity;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

/** The home tab of the home screen: products with their header video and details, cases by group and all cases. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class HomePageFragmentTest {

    /** The home screen of a signed-in user in this language (chosen on the login screen), its home tab's sub-page of this type loaded. */
    static <F extends Fragment> F homePage(String user, int languageButton, Class<F> type) throws Exception {
        TestUi.signIn(user);
        // The language is picked on the login screen before HomeActivity is built, so the home tab
        // loads that language's content.
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(languageButton).performClick();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Fragment page = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomePageFragment) page = f;
        }
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        // Fails the test when the home tab has no sub-page of the wanted type.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The list inside a CustomRecycleView, once filled, laid out on a tall screen. */
    static RecyclerView list(View root) {
        RecyclerView list = root.findViewById(R.id.widget_recycler_view);
        // Waits until the adapter is set and has items, then lays out 3000 pixels tall so every
        // row gets a child view.
        assertTrue(TestUi.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 360, 3000);
        return list;
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not at fields declared in its
        // superclasses.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Whether the player view holds a live player that was given its video and made ready (the stand-in decodes nothing). */
    static boolean playing(SimpleExoPlayerView view) throws Exception {
        // Runs pending main-thread work first, so a player prepared by a posted task is seen in
        // its current state.
        shadowOf(Looper.getMainLooper()).idle();
        Object player = field(view, "mPlayer");
        // A state of STATE_READY or higher counts as playing, and a released player never does.
        return player != null && !(boolean) field(player, "mReleased") && (int) field(player, "mState") >= ExoPlayer.STATE_READY;
    }

    /** Taps the first case of the list and checks that VideoPlayActivity plays its video. */
    static void playsFirstCase(RecyclerView cases, Activity from, String video) throws Exception {
        cases.getChildAt(0).findViewById(R.id.itemLayout).performClick();
        VideoPlayActivity player = (VideoPlayActivity) TestUi.next(from);
        // The tapped case hands its video address to the player screen under "url".
        assertEquals(video, player.getIntent().getStringExtra("url"));
        assertTrue(playing(player.findViewById(R.id.exoView)));
        assertEquals(View.GONE, player.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void productsListCategoriesUnderPlayingHeader() throws Exception {
        ProductFragment products = homePage("homeproducts", R.id.chineseTv, ProductFragment.class);
        RecyclerView list = list(products.getView());
        // Child 0 is the header with the video player, and children 1 and 2 are the two
        // categories: three items in all.
        View header = list.getChildAt(0);
        assertTrue(playing(header.findViewById(R.id.exoView)));
        assertEquals(View.GONE, header.findViewById(R.id.progressBar).getVisibility());
        assertEquals(3, list.getAdapter().getItemCount());
        View fans = list.getChildAt(1);
        assertEquals("全息风扇", TestUi.text(fans, R.id.productTitleTv));
        GridView grid = fans.findViewById(R.id.productGridView);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("65厘米全息风扇", TestUi.text(grid.getAdapter().getView(0, null, grid), R.id.productText));
        assertEquals("全息拼接屏", TestUi.text(list.getChildAt(2), R.id.productTitleTv));
        // pull to refresh: the indicator ends a second later
        SwipeRefreshLayout refresh = products.getView().findViewById(R.id.widget_refresh_layout);
        // The indicator is switched on first, so the check below shows that the refresh turns it
        // off.
        refresh.setRefreshing(true);
        TestUi.pull(refresh);
        // 1100 ms covers the one-second delay after which the indicator ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void productDetailsShowParamsPropertiesAndPlayEachSlot() throws Exception {
        ProductFragment products = homePage("homedetails", R.id.chineseTv, ProductFragment.class);
        GridView grid = list(products.getView()).getChildAt(1).findViewById(R.id.productGridView);
        // Opens the second product of the first category.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        // Peeking leaves the intent recorded; the details screen is built from it by hand.
        Intent intent = shadowOf(products.getActivity()).peekNextStartedActivity();
        ActivityController<ProductDetailsActivity> controller = Robolectric.buildActivity(ProductDetailsActivity.class, intent).setup();
        ProductDetailsActivity details = controller.get();
        GridView params = details.findViewById(R.id.paramsGrid);
        assertEquals(4, params.getAdapter().getCount());
        View first = params.getAdapter().getView(0, null, params);
        assertEquals("尺寸", TestUi.text(first, R.id.itemText));
        assertEquals("100厘米", TestUi.text(first, R.id.itemContent));
        GridView traits = details.findViewById(R.id.traitGrid);
        assertEquals("大尺寸高亮显示", TestUi.text(traits.getAdapter().getView(0, null, traits), R.id.itemText));
        // Slots are paired by index, so each play button belongs to the player at the same index.
        int[] buttons = {R.id.playBtn, R.id.playBtn3};
        int[] players = {R.id.exoView, R.id.exoView3};
        for (int i = 0; i < buttons.length; i++) {
            details.findViewById(buttons[i]).performClick();
            assertEquals(View.GONE, details.findViewById(buttons[i]).getVisibility());
            assertTrue(playing(details.findViewById(players[i])));
            // buffering doesn't prepare the player again, each time adding a listener
            assertEquals(1, ((java.util.Set<?>) field(field(details.findViewById(players[i]), "mPlayer"), "mListeners")).size());
        }
        // Starting the second slot stops the first and shows its play button again, so only one
        // slot plays at a time.
        assertFalse(playing(details.findViewById(R.id.exoView)));
        assertEquals(View.VISIBLE, details.findViewById(R.id.playBtn).getVisibility());
        // back from another screen, the slot played last can be played again
        controller.pause().resume();
        assertFalse(playing(details.findViewById(R.id.exoView3)));
        assertEquals(View.VISIBLE, details.findViewById(R.id.playBtn3).getVisibility());
    }

    @Test
    public void casesByGroupPlayTheirVideo() throws Exception {
        ProjectFragment cases = homePage("homecases", R.id.chineseTv, ProjectFragment.class);
        TabLayoutProject tabs = cases.getView().findViewById(R.id.tabDescLayout);
        // The tabs are built after the groups load, which is why the test waits for them.
        assertTrue(TestUi.until(() -> tabs.getChildCount() > 0));
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        assertEquals(3, strip.getChildCount());
        assertEquals("展会", TestUi.text(strip.getChildAt(1), R.id.tabItemText));
        // Clicking the second tab moves the pager to page 1.
        strip.getChildAt(1).performClick();
        ViewPager pages = cases.getView().findViewById(R.id.vpViews);
        assertEquals(1, pages.getCurrentItem());
        // The test reads the view of the fragment that getItem returns, so it relies on getItem
        // handing back the page already attached.
        Fragment shows = ((FragmentPagerAdapter) pages.getAdapter()).getItem(1);
        RecyclerView list = list(shows.getView());
        assertEquals(1, list.getAdapter().getItemCount());
        playsFirstCase(list, cases.getActivity(), "http://homepage.example/download/video/case_expo_1.mp4");
    }

    @Test
    public void homeTabShownAgainKeepsOnePageEach() throws Exception {
        ProjectFragment cases = homePage("homeagain", R.id.chineseTv, ProjectFragment.class);
        ViewPager casePages = cases.getView().findViewById(R.id.vpViews);
        assertTrue(TestUi.until(() -> casePages.getAdapter() != null));
        // Keeps the cases pager's current adapter so a new one can be told apart after the home
        // tab is re-attached.
        Object loaded = casePages.getAdapter();
        Fragment page = cases.getParentFragment();
        // Detaching and re-attaching the home tab rebuilds its view: the outer pager still holds
        // two sub-pages.
        page.getFragmentManager().beginTransaction().detach(page).commitNow();
        page.getFragmentManager().beginTransaction().attach(page).commitNow();
        assertEquals(2, ((ViewPager) page.getView().findViewById(R.id.vpViews)).getAdapter().getCount());
        // The cases pager gets a fresh adapter that still holds three pages, one per group, with
        // none added twice.
        assertTrue(TestUi.until(() -> casePages.getAdapter() != loaded));
        assertEquals(3, casePages.getAdapter().getCount());
    }

    @Test
    public void casePageKeepsItsCasesWhenRecreated() {
        // Builds a one-case list from JSON and hands it to the fragment's constructor.
        ArrayList<ProjectInfo.ProjectBean> list = new Gson().fromJson("[{\"title\":\"Expo\"}]", new TypeToken<ArrayList<ProjectInfo.ProjectBean>>() {}.getType());
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ProjectItemFragment(list)).commitNow();
        // Recreating restores the fragment through the fragment manager, not through that
        // constructor, yet the restored page must still show its one case.
        host.recreate();
        View restored = host.get().getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals(1, ((RecyclerView) restored.findViewById(R.id.widget_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void allCasesListsEveryCase() throws Exception {
        ProjectFragment cases = homePage("homeallcases", R.id.chineseTv, ProjectFragment.class);
        View all = cases.getView().findViewById(R.id.allLayout);
        // The all-cases link gets its click listener only after the cases load.
        assertTrue(TestUi.until(all::hasOnClickListeners));
        all.performClick();
        AllProjectActivity allCases = (AllProjectActivity) TestUi.next(cases.getActivity());
        RecyclerView list = list(allCases.getWindow().getDecorView());
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("商场中庭展示", TestUi.text(list.getChildAt(0), R.id.materialName));
        playsFirstCase(list, allCases, "http://homepage.example/download/video/case_mall_1.mp4");
    }

    @Test
    public void englishScreensComeFromEnglishFiles() throws Exception {
        ProductFragment products = homePage("homeenglish", R.id.englishTv, ProductFragment.class);
        assertEquals("Hologram fans", TestUi.text(list(products.getView()).getChildAt(1), R.id.productTitleTv));
        // Child 1 of the home tab is the cases sub-page; its first tab must carry the English
        // group name.
        ProjectFragment cases = (ProjectFragment) products.getParentFragment().getChildFragmentManager().getFragments().get(1);
        TabLayoutProject tabs = cases.getView().findViewById(R.id.tabDescLayout);
        assertTrue(TestUi.until(() -> tabs.getChildCount() > 0));
        assertEquals("Malls", TestUi.text(((ViewGroup) tabs.getChildAt(0)).getChildAt(0), R.id.tabItemText));
    }
}
