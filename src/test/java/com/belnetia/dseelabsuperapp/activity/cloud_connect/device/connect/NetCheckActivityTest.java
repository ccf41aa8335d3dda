/*
 * Robolectric test of bringing an offline cloud device onto the home Wi-Fi. It makes the device in
 * DeviceApi, starts a FanDevice through FanUi and gives WifiManager one scan result. It then walks
 * from NetCheckActivity through the guide, AP connect, result and Wi-Fi send screens, clicking
 * each screen's step button and building the screen that click starts. Finally it checks the fan's
 * reported network, the cloud status, and where the last screen's two buttons lead.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.activity.HomeActivity;
import com.belnetia.dseelabsuperapp.activity.direct_connect.FanUi;
import com.belnetia.dseelabsuperapp.activity.direct_connect.device.DCApConnectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import standin.DeviceApi;
import standin.FanDevice;

/** An offline cloud device is put on the home Wi-Fi through its own AP, and the result screen. */
@RunWith(RobolectricTestRunner.class)
public class NetCheckActivityTest {

    /**
     * One serial is used for the cloud record, the fan and the intent extra, so every screen
     * addresses the same device.
     */
    private static final String SN = "BelneTia_60H_1101";
    private FanDevice fan;

    /** A new run of the app: the screens earlier tests left open (a home screen among them) are closed. */
    @Before
    public void setUp() throws Exception {
        TestUi.newRun();
    }

    @After
    public void tearDown() {
        // Stops the fan that the test started, even when an assert failed part way.
        FanUi.stop(fan);
    }

    private static Activity next(Activity from, int button) {
        from.findViewById(button).performClick();
        // peekNextStartedActivity only looks, so TestUi.next can still take the intent off the
        // queue and build its screen.
        assertTrue(TestUi.until(() -> shadowOf(from).peekNextStartedActivity() != null));
        return TestUi.next(from);
    }

    @Test
    public void offlineFanJoinsTheWifiThroughItsAp() throws Exception {
        DeviceApi.Device cloud = DeviceApi.make(SN, "pw1101", false);
        fan = FanUi.start(SN, "12345678", false);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // The only network in the scan, so it is item 0 when the picker opens later.
        shadowOf(wifi).setScanResults(Collections.singletonList(ShadowScanResult.newInstance("HomeWifi", "00:11:22:33:44:55", "", -40, 2412)));

        NetCheckActivity check = Robolectric.buildActivity(NetCheckActivity.class, new Intent().putExtra("name", SN)).setup().get();
        Activity guide = next(check, R.id.offLineBtn);
        Activity ap = next(guide, R.id.stepBtn);
        assertEquals(DCApConnectActivity.class, ap.getClass());
        Activity result = next(ap, R.id.stepBtn);
        assertEquals(ConnectDeviceResultActivity.class, result.getClass());
        DeviceConnectWifiActivity send = (DeviceConnectWifiActivity) next(result, R.id.stepBtn);

        ((EditText) send.findViewById(R.id.wifiPswEdit)).setText("home-pass");
        // With the password typed but no network picked, the step is refused with the
        // please_selector toast.
        send.findViewById(R.id.stepBtn).performClick(); // no Wi-Fi picked yet: asked to pick one
        assertEquals(send.getString(R.string.please_selector), ShadowToast.getTextOfLatestToast());
        send.findViewById(R.id.wifiNameSpinner).performClick();
        ((ListView) FanUi.dialog(send, "ListDialogFragment", R.id.dialogs_list)).performItemClick(null, 0, 0);
        send.findViewById(R.id.stepBtn).performClick();
        FanUi.dialog(send, "TipsDialogFragment", R.id.dialogs_ok).performClick();
        // Once the send succeeds, the fan reports STA HomeWifi and the cloud record's status is 1.
        assertTrue(TestUi.until(() -> "STA HomeWifi".equals(fan.network())));
        assertEquals(1, cloud.status);
        assertTrue(TestUi.until(() -> shadowOf(send).peekNextStartedActivity() != null));
        // Two screens are queued: the first one taken is the result screen, the next one is the
        // home screen.
        SwitchResultActivity done = (SwitchResultActivity) TestUi.next(send);
        assertEquals(HomeActivity.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());

        // The failure button asks for confirmation, then restarts the check for the same serial.
        done.findViewById(R.id.switchFailBtn).performClick();
        FanUi.dialog(done, "TipsDialogFragment", R.id.dialogs_ok).performClick();
        Intent again = shadowOf(done).getNextStartedActivity();
        assertEquals(NetCheckActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(SN, again.getStringExtra("name"));
        // The success button goes back to the home screen.
        done.findViewById(R.id.switchSuccessBtn).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
    }
}
