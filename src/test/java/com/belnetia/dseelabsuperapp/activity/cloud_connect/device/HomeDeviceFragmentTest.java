/*
 * Robolectric tests of the home screen's device tab. Each test signs in a new user, opens the home
 * screen through the DeviceTabSupport helpers and drives the tab's three-page ViewPager and its
 * material selection bar. After each step it advances the looper with idleFor, so page scrolls and
 * bar animations finish. closeAll runs after each test.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device;

import static com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.DeviceTabSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.activity.HomeActivity;
import com.belnetia.dseelabsuperapp.model.event.Event;
import com.belnetia.dseelabsuperapp.model.event.EventCode;
import com.belnetia.dseelabsuperapp.utils.EventBusUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The device tab: its three pages by tab or swipe, and the material selection bar. */
@RunWith(RobolectricTestRunner.class)
public class HomeDeviceFragmentTest {

    @After
    public void close() throws Exception {
        closeAll();
    }

    /**
     * An EventBus subscriber that keeps only select-all events; EventBus finds it only because the
     * class and its method are public.
     */
    public static class SelectAll {
        final List<Event> seen = new ArrayList<>();

        @Subscribe
        public void on(Event e) {
            if (e.code == EventCode.MATERIAL_SELECT_ALL_CODE) seen.add(e);
        }
    }

    @Test
    public void tabsAndSwipeTurnPagesAndMarkTheTab() throws Exception {
        TestUi.signIn("dt_tabs");
        View tab = deviceTab(home()).getView();
        ViewPager pager = tab.findViewById(R.id.vpViews);
        TextView devices = tab.findViewById(R.id.deviceTv), materials = tab.findViewById(R.id.sourceTv), tasks = tab.findViewById(R.id.taskTv);
        // The selected tab text turns black and the others word_gray; the asserts compare resolved
        // colour ints.
        int black = tab.getResources().getColor(R.color.black), gray = tab.getResources().getColor(R.color.word_gray);
        materials.performClick();
        idleFor(100);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(black, materials.getCurrentTextColor());
        assertEquals(gray, devices.getCurrentTextColor());
        // A smooth setCurrentItem acts as a swipe, so the tab marking is checked on the
        // page-change path as well as the click path.
        pager.setCurrentItem(2, true); // a swipe
        idleFor(500);
        assertEquals(black, tasks.getCurrentTextColor());
        assertEquals(gray, materials.getCurrentTextColor());
        // The selected tab is also enlarged to dp_22; the delta allows for float rounding.
        assertEquals(tab.getResources().getDimension(R.dimen.dp_22), tasks.getTextSize(), 0.01);
        devices.performClick();
        idleFor(500);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(black, devices.getCurrentTextColor());
    }

    @Test
    public void selectionBarCountsCancelsAndSelectsAll() throws Exception {
        TestUi.signIn("dt_bar");
        HomeActivity home = home();
        View tab = deviceTab(home).getView();
        tab.findViewById(R.id.sourceTv).performClick();
        idleFor(600);
        View bar = tab.findViewById(R.id.titleLayout);
        // A count of 2, as when two materials are picked; the title comes from the
        // dl_selected_count template with {count} replaced by 2.
        EventBusUtils.sendEvent(new Event(EventCode.MATERIAL_SELECTOR_COUNT_CODE, 2)); // two materials picked
        idleFor(600);
        assertEquals(tab.getResources().getString(R.string.dl_selected_count).replace("{count}", "2"), ((TextView) tab.findViewById(R.id.titleText)).getText().toString());
        // Guards the next check: if the bar's height were 0, a translation equal to it would also
        // be 0 and prove nothing.
        assertNotEquals(0f, bar.getTranslationY());
        assertEquals(bar.getHeight(), bar.getTranslationY(), 0.01);
        SelectAll selectAll = new SelectAll();
        EventBus.getDefault().register(selectAll);
        tab.findViewById(R.id.selectAllText).performClick();
        // Unregistering right after the click still counts the event, because EventBus's default
        // POSTING mode delivers while the post is being made.
        EventBus.getDefault().unregister(selectAll);
        assertEquals(1, selectAll.seen.size());
        tab.findViewById(R.id.cancelText).performClick();
        idleFor(600);
        assertEquals(0f, bar.getTranslationY(), 0.01);
    }
}
