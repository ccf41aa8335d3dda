/*
 * Checks DeviceListFragment inside the home screen's device tab against devices placed in
 * DeviceApi.DEVICES. The tests cover the header count, the first page and its load-more, an
 * offline card's route to the network check, the empty state, unbinding by long press, and a
 * reload when the fragment's view is made again. Views are found through DeviceTabSupport, which
 * gives the grid a fixed size so its cards are bound and can be tapped.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device;

import static com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.DeviceTabSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.activity.HomeActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.device.connect.NetCheckActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import standin.DeviceApi;

/** The device list on the device tab: the bound devices with count and online state, paging, the add prompt, unbinding. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListFragmentTest {

    @After
    public void close() throws Exception {
        closeAll();
    }

    @Test
    public void showsBoundDevicesPagedWithCountAndState() throws Exception {
        TestUi.signIn("dl_list");
        // Seventeen devices belong to this user, all online except the second (status 0); the next
        // line adds another user's device, which must not be counted, so the header must read
        // "(17)".
        for (int i = 1; i <= 17; i++) device("dl_list", 71000 + i, "BelneTia_60H" + i, "fan" + i).status = i == 2 ? 0 : 1;
        device("dl_other", 71100, "BelneTia_X", "not mine");
        HomeActivity home = home();
        View list = listView(home);
        TextView header = list.findViewById(R.id.deviceName);
        // The header's count is filled when the list loads; until waits for it, and its result is
        // asserted.
        assertTrue(TestUi.until(() -> header.getText().toString().endsWith("(17)")));
        RecyclerView grid = grid(list);
        // The first page holds 15 devices, which leaves 2 for page 2.
        assertEquals(15, grid.getAdapter().getItemCount());
        View first = card(grid, 0);
        // The card shows the SN without its "BelneTia_" prefix, so "BelneTia_60H1" gives "60H1",
        // with the name "fan1" under it.
        assertEquals("60H1", ((TextView) first.findViewById(R.id.deviceName1)).getText().toString());
        assertEquals("fan1", ((TextView) first.findViewById(R.id.deviceTitle1)).getText().toString());
        // Online cards show icon_light_on, and the offline second card shows icon_light_off.
        assertEquals(R.drawable.icon_light_on, shadowOf(((ImageView) first.findViewById(R.id.lightImg)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.icon_light_off, shadowOf(((ImageView) card(grid, 1).findViewById(R.id.lightImg)).getDrawable()).getCreatedFromResId());
        // With devices bound, the add prompt's searchLayout is hidden; the empty-list test expects
        // it to be shown.
        assertEquals(View.GONE, list.findViewById(R.id.searchLayout).getVisibility());
        // an offline device leads to the network check with its SN
        card(grid, 1).findViewById(R.id.bgLayout).performClick();
        // A tap on the offline card starts NetCheckActivity with the device's SN in the "name"
        // extra.
        Intent check = shadowOf(home).getNextStartedActivity();
        assertEquals(NetCheckActivity.class.getName(), check.getComponent().getClassName());
        assertEquals("BelneTia_60H2", check.getStringExtra("name"));
        // load-more at the end of the grid appends page 2
        grid.scrollBy(0, 100000);
        assertTrue(TestUi.until(() -> grid.getAdapter().getItemCount() == 17));
        // a pull reloads page 1
        DeviceApi.DEVICES.remove(71017);
        DeviceApi.DEVICES.remove(71016);
        TestUi.pull(list.findViewById(R.id.recyclerView).findViewById(R.id.widget_refresh_layout));
        assertTrue(TestUi.until(() -> header.getText().toString().endsWith("(15)")));
        assertEquals(15, grid.getAdapter().getItemCount());
    }

    @Test
    public void withNoDeviceOffersToAddOne() throws Exception {
        TestUi.signIn("dl_none");
        HomeActivity home = home();
        View list = listView(home);
        TextView header = list.findViewById(R.id.deviceName);
        // A user with no device gets "(0)" and the add prompt, and the prompt's button opens
        // AddDeviceActivity.
        assertTrue(TestUi.until(() -> header.getText().toString().endsWith("(0)")));
        assertEquals(View.VISIBLE, list.findViewById(R.id.searchLayout).getVisibility());
        list.findViewById(R.id.addDevicesBtn).performClick();
        assertEquals(AddDeviceActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void longPressAndConfirmUnbinds() throws Exception {
        TestUi.signIn("dl_unbind");
        device("dl_unbind", 71201, "BelneTia_A1", "keep");
        device("dl_unbind", 71202, "BelneTia_A2", "drop");
        HomeActivity home = home();
        View list = listView(home);
        TextView header = list.findViewById(R.id.deviceName);
        assertTrue(TestUi.until(() -> header.getText().toString().endsWith("(2)")));
        RecyclerView grid = grid(list);
        // A long press shows the card's delete icon; after a confirmed tips dialog the device
        // leaves DeviceApi.DEVICES, and the header and the grid both drop to one.
        card(grid, 1).findViewById(R.id.bgLayout).performLongClick();
        View delete = card(grid, 1).findViewById(R.id.deleteImg);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        answerTips(home, true);
        assertTrue(TestUi.until(() -> header.getText().toString().endsWith("(1)")));
        assertEquals(1, grid.getAdapter().getItemCount());
        assertFalse(DeviceApi.DEVICES.containsKey(71202));
    }

    @Test
    public void aFailedLoadMoreEndsAndItsPageIsAskedForAgain() throws Exception {
        TestUi.signIn("dl_fail");
        for (int i = 1; i <= 17; i++) device("dl_fail", 71300 + i, "BelneTia_F" + i, "fan" + i);
        View list = listView(home());
        TextView header = list.findViewById(R.id.deviceName);
        assertTrue(TestUi.until(() -> header.getText().toString().endsWith("(17)")));
        RecyclerView grid = grid(list);
        // TestUi.loadMoreFailsThenRetries drives a failing load-more and its retry; the grid
        // reaches 17 only if the failed page 2 is asked for again.
        TestUi.loadMoreFailsThenRetries(grid);
        assertTrue(TestUi.until(() -> grid.getAdapter().getItemCount() == 17));
    }

    @Test
    public void itsViewMadeAgainLoadsAgain() throws Exception {
        TestUi.signIn("dl_again");
        device("dl_again", 71401, "BelneTia_G1", "again");
        HomeActivity home = home();
        assertTrue(TestUi.until(() -> TestUi.text(listView(home), R.id.deviceName).endsWith("(1)")));
        Fragment page = null;
        // The list fragment is a child of the device tab. Detaching and then attaching it with
        // commitNow destroys and recreates its view at once, and the new view must load the count
        // again.
        for (Fragment f : deviceTab(home).getChildFragmentManager().getFragments()) {
            if (f instanceof DeviceListFragment) page = f;
        }
        FragmentManager fm = page.getFragmentManager();
        fm.beginTransaction().detach(page).commitNow();
        fm.beginTransaction().attach(page).commitNow();
        assertTrue(TestUi.until(() -> TestUi.text(listView(home), R.id.deviceName).endsWith("(1)")));
    }
}
