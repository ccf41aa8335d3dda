/*
 * Opens a device's details and its configure page, taps the Bluetooth row and checks
 * BtListActivity. The speakers put in the device's btNearby list must appear as rows, and tapping
 * one must set the device's "currBt" config to that speaker's address and show the connect-success
 * toast.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.configure;

import static com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.DeviceTabSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.DeviceDetailsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import standin.DeviceApi;

/** Bluetooth from the configure page of a fan that has it: the device scans, the list shows, a tap connects. */
@RunWith(RobolectricTestRunner.class)
public class BtListActivityTest {

    @After
    public void close() throws Exception {
        closeAll();
    }

    /**
     * Builds one nearby speaker in the form the rows read: a map with "name" and "address" keys.
     */
    private static Map<String, String> speaker(String name, String address) {
        Map<String, String> m = new HashMap<>();
        m.put("name", name);
        m.put("address", address);
        return m;
    }

    @Test
    public void scansListsAndConnects() throws Exception {
        TestUi.signIn("db_bt");
        DeviceApi.Device d = device("db_bt", 77001, "BelneTia_78H_BT1", "Music");
        d.btNearby.add(speaker("Speaker A", "AA:01"));
        d.btNearby.add(speaker("Speaker B", "BB:02"));
        DeviceDetailsActivity details = details();
        View page = DetailsConfigureFragmentTest.configure(details);
        // The Bluetooth row is visible for this device; tapping it starts BtListActivity, which
        // next() opens.
        assertEquals(View.VISIBLE, page.findViewById(R.id.blueToolsLayout).getVisibility());
        page.findViewById(R.id.blueToolsLayout).performClick();
        BtListActivity bt = (BtListActivity) next(details);
        ListView rows = bt.findViewById(R.id.deviceListView);
        assertTrue(TestUi.later(() -> rows.getAdapter().getCount() == 2));
        // A row view is built from the adapter for position 1, and clicking it runs the list's
        // item listener as a tap would; Speaker B's address "BB:02" must then be stored.
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("Speaker B", ((TextView) row.findViewById(R.id.itemText)).getText().toString());
        rows.performItemClick(row, 1, 1);
        assertTrue(TestUi.later(() -> d.config.has("currBt")));
        assertEquals("BB:02", d.config.get("currBt").getAsString());
        assertTrue(TestUi.later(() -> bt.getString(R.string.dl_connect_success).equals(ShadowToast.getTextOfLatestToast())));
    }
}
