/*
 * Robolectric tests of AddDeviceActivity. One test opens it from the empty device list, uses the
 * SN suggestions and the field checks, and sees the device bound to the user and shown on the
 * list. The other opens it directly for a device that is offline in DeviceApi and checks that it
 * moves on to the cloud connect steps. The DeviceTabSupport helpers open the screens, and closeAll
 * runs after each test.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device;

import static com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.DeviceTabSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.activity.HomeActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.device.connect.DeviceConnectCloudActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.DeviceApi;

/** Adding a device from the empty device list: SN suggestions, the required fields, bound online or on to the cloud steps. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceActivityTest {

    @After
    public void close() throws Exception {
        closeAll();
    }

    /**
     * setText fires the field's text watchers just as typing does, so the suggestion lookup reacts
     * to it.
     */
    private static void type(AddDeviceActivity add, int field, String text) {
        ((EditText) add.findViewById(field)).setText(text);
    }

    @Test
    public void suggestsSnsRequiresFieldsAndListsTheBoundDevice() throws Exception {
        TestUi.signIn("da_online");
        // Three online devices, two of them sharing the BelneTia_ADD1 prefix, so the suggestion
        // list has exactly two rows.
        DeviceApi.make("BelneTia_ADD1_60H01", "p1", true);
        DeviceApi.make("BelneTia_ADD1_60H02", "p2", true);
        DeviceApi.make("BelneTia_ADD2_78H01", "p3", true);
        HomeActivity home = home();
        View list = listView(home);
        TextView header = list.findViewById(R.id.deviceName);
        // The header count ends with (0) once the empty list has loaded.
        assertTrue(TestUi.until(() -> header.getText().toString().endsWith("(0)")));
        list.findViewById(R.id.addDevicesBtn).performClick();
        AddDeviceActivity add = (AddDeviceActivity) next(home);
        type(add, R.id.deviceTypeNumber, "BelneTia_ADD1");
        ListView offers = add.findViewById(R.id.listView);
        assertTrue(TestUi.until(() -> offers.getVisibility() == View.VISIBLE && offers.getAdapter().getCount() == 2));
        // Picks position 1, the second suggestion; the SN field takes its full serial and the list
        // hides.
        offers.performItemClick(offers.getAdapter().getView(1, null, offers), 1, 1);
        assertEquals("BelneTia_ADD1_60H02", ((EditText) add.findViewById(R.id.deviceTypeNumber)).getText().toString());
        assertEquals(View.GONE, offers.getVisibility());
        // With the SN set, the checks fail in order: password first, then name.
        add.findViewById(R.id.stepBtn).performClick();
        assertEquals(add.getString(R.string.dl_input_device_password), ShadowToast.getTextOfLatestToast());
        type(add, R.id.devicePsw, "p2");
        add.findViewById(R.id.stepBtn).performClick();
        assertEquals(add.getString(R.string.dl_input_device_name), ShadowToast.getTextOfLatestToast());
        type(add, R.id.deviceName, "Window fan");
        type(add, R.id.deviceDesc, "left side");
        add.findViewById(R.id.stepBtn).performClick();
        // On success the screen closes, and the list reloads with the bound device.
        assertTrue(TestUi.until(add::isFinishing));
        assertTrue(TestUi.until(() -> header.getText().toString().endsWith("(1)")));
        assertEquals("Window fan", ((TextView) card(grid(list), 0).findViewById(R.id.deviceTitle1)).getText().toString());
        // DeviceApi.FACTORY shows the server side: the device's owner is now the signed-in user.
        assertEquals("da_online", DeviceApi.FACTORY.get("BelneTia_ADD1_60H02").owner);
    }

    @Test
    public void anOfflineDeviceGoesOnToTheCloudSteps() throws Exception {
        TestUi.signIn("da_offline");
        // This device is made offline, so the add moves on to the cloud connect screen instead of
        // binding.
        DeviceApi.make("BelneTia_ADD3_100H", "secret", false);
        AddDeviceActivity add = open(AddDeviceActivity.class, new Intent());
        // On an empty form the SN check fails first.
        add.findViewById(R.id.stepBtn).performClick();
        assertEquals(add.getString(R.string.dl_input_device_sn), ShadowToast.getTextOfLatestToast());
        type(add, R.id.deviceTypeNumber, "BelneTia_ADD3_100H");
        type(add, R.id.devicePsw, "secret");
        type(add, R.id.deviceName, "Basement");
        add.findViewById(R.id.stepBtn).performClick();
        assertTrue(TestUi.until(() -> shadowOf(add).peekNextStartedActivity() != null));
        Intent next = shadowOf(add).getNextStartedActivity();
        assertEquals(DeviceConnectCloudActivity.class.getName(), next.getComponent().getClassName());
        // The next screen gets the serial in the name extra.
        assertEquals("BelneTia_ADD3_100H", next.getStringExtra("name"));
    }
}
