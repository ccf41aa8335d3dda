/*
 * The AP connect screen, opened with type 1 as the mode screen opens it for AP, refuses to go on
 * while the phone is on another Wi-Fi. Once the phone is on the fan's Wi-Fi, the same button opens
 * the fan's home screen. That home screen shows the fan's short name and its default play list.
 * The fan comes from FanUi.start, not FanUi.connected, because the connecting happens through this
 * screen.
 */
package com.belnetia.dseelabsuperapp.activity.direct_connect.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.activity.direct_connect.FanUi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.FanDevice;

/** Joining the fan's own Wi-Fi (AP mode) opens the fan's home screen. */
@RunWith(RobolectricTestRunner.class)
public class DCApConnectActivityTest {

    private static final String NAME = "BelneTia_78H_0201";
    private FanDevice fan;

    @After
    public void tearDown() {
        FanUi.stop(fan);
    }

    @Test
    public void wrongWifiIsRefusedAndTheFansWifiConnects() throws Exception {
        fan = FanUi.start(NAME, "12345678", false);
        FanUi.wifi("HomeWifi");
        DCApConnectActivity activity = Robolectric.buildActivity(DCApConnectActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        activity.findViewById(R.id.stepBtn).performClick();
        // The refusal toast is dl_wrong_wifi followed by ":Belnetia_xxx_xxx", and no screen is
        // started.
        assertEquals(activity.getString(R.string.dl_wrong_wifi) + ":Belnetia_xxx_xxx", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The phone's Wi-Fi is now named after the fan.
        FanUi.wifi(NAME);
        activity.findViewById(R.id.stepBtn).performClick();
        assertTrue(TestUi.until(() -> shadowOf(activity).peekNextStartedActivity() != null));
        DCDeviceDetailsActivity home = (DCDeviceDetailsActivity) TestUi.next(activity);
        // The home screen drops the "BelneTia_" prefix, so "BelneTia_78H_0201" shows as
        // "78H_0201".
        assertEquals("78H_0201", ((TextView) home.findViewById(R.id.deviceName)).getText().toString());
        // It also loads the default play list "list".
        assertTrue(TestUi.until(() -> "list".contentEquals(((TextView) home.findViewById(R.id.playListNameTv)).getText())));
    }
}
