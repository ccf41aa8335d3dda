/*
 * Works the network screens opened from the fan's settings. Each test starts a FanDevice, builds
 * DCDeviceDetailsActivity and DCSettingActivity through fromSettings, taps one settings row and
 * drives the screen that row starts. Results are checked on the fan's side through FanUi.status or
 * fan.network, and confirmations go through the TipsDialogFragment OK button in ok. The tests
 * cover the 4G switch and hotspot password, the refusal to turn 4G off, the AP/STA mode switch
 * with its server area and Wi-Fi list, and the Bluetooth list. tearDown stops the fan each test
 * started.
 */
package com.belnetia.dseelabsuperapp.activity.direct_connect.device.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.activity.direct_connect.FanUi;
import com.belnetia.dseelabsuperapp.activity.direct_connect.device.DCDeviceDetailsActivity;
import com.belnetia.dseelabsuperapp.manager.DeviceManager;
import com.belnetia.dseelabsuperapp.widget.SwitchView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.FanDevice;

/** 4G and hotspot, the AP/STA mode switch with server area and Wi-Fi, the Bluetooth list. */
@RunWith(RobolectricTestRunner.class)
public class DCNetworkScreensTest {

    private FanDevice fan;

    @After
    public void tearDown() {
        FanUi.stop(fan);
    }

    /** The fan's home screen, its settings, and the screen that the settings row opens. */
    private static <T> T fromSettings(int row) {
        // The details activity is only set up, never kept; the settings screen built next is the
        // one whose row is tapped.
        Robolectric.buildActivity(DCDeviceDetailsActivity.class).setup();
        DCSettingActivity settings = Robolectric.buildActivity(DCSettingActivity.class).setup().get();
        // Lets the settings screen finish reading the fan before its row is tapped.
        FanUi.settle();
        settings.findViewById(row).performClick();
        // Unchecked cast: T is inferred from the caller's variable, so a row that starts a
        // different activity fails with ClassCastException at the assignment in the test.
        return (T) TestUi.next(settings);
    }

    /**
     * The tests call this after each tap that asks for confirmation; the fan's value is only
     * checked after it.
     */
    private static void ok(android.app.Activity activity) {
        FanUi.dialog(activity, "TipsDialogFragment", R.id.dialogs_ok).performClick();
    }

    @Test
    public void fourGAndHotspotWithItsPassword() throws Exception {
        fan = FanUi.connectedSta("BelneTia_60H_4G_1001", "11223344");
        DCNetSwitchActivity net = fromSettings(R.id.netSwitchLayout);
        FanUi.settle();
        net.findViewById(R.id.fourGSwitch).performClick();
        assertTrue(TestUi.until(() -> FanUi.status(fan, "fourGSwitch") == 1));
        // The first tap turns 4G on with no dialog. This second tap, turning it off, needs ok
        // before the fan's fourGSwitch drops to 0.
        net.findViewById(R.id.fourGSwitch).performClick();
        ok(net);
        assertTrue(TestUi.until(() -> FanUi.status(fan, "fourGSwitch") == 0));

        net.findViewById(R.id.deviceHotSpotLayout).performClick();
        DCHotSpotSwitchActivity hotspot = (DCHotSpotSwitchActivity) TestUi.next(net);
        // On the hotspot screen the view with id fourGSwitch is the hotspot switch. It starts on,
        // and turning it off through ok sets the fan's hotPointSwitch to 0.
        assertEquals("BelneTia_60H_4G_1001", ((TextView) hotspot.findViewById(R.id.wifiNameEdit)).getText().toString());
        assertTrue(((SwitchView) hotspot.findViewById(R.id.fourGSwitch)).getStatus());
        hotspot.findViewById(R.id.fourGSwitch).performClick();
        ok(hotspot);
        assertTrue(TestUi.until(() -> FanUi.status(fan, "hotPointSwitch") == 0));

        EditText password = hotspot.findViewById(R.id.wifiPswEdit);
        // A four-character password is refused with the enter-password toast before any dialog
        // opens, so ok is not called here; the eight-character one goes on to the confirm dialog.
        password.setText("1234");
        hotspot.findViewById(R.id.confirmBtn).performClick();
        assertEquals(hotspot.getString(R.string.dl_enter_device_password), ShadowToast.getTextOfLatestToast());
        password.setText("87654321");
        hotspot.findViewById(R.id.confirmBtn).performClick();
        ok(hotspot);
        assertTrue(TestUi.until(() -> hotspot.getString(R.string.dl_setting_success).equals(ShadowToast.getTextOfLatestToast())));
        // FanUi.connect gives -2 for the old password and 0 for the new one: the fan now rejects
        // 11223344 and accepts 87654321.
        assertEquals(-2, FanUi.connect("11223344"));
        assertEquals(0, FanUi.connect("87654321"));
    }

    @Test
    public void fourGStaysOnWhenItIsTheFansOnlyNetwork() throws Exception {
        // Unlike the test above, the fan is started with connected rather than connectedSta, and
        // here the off tap is refused with dl_forbidden_close_4g.
        fan = FanUi.connected("BelneTia_60H_4G_1002");
        DCNetSwitchActivity net = fromSettings(R.id.netSwitchLayout);
        FanUi.settle(); // the screen has read the fan before the tap, as in the test above
        net.findViewById(R.id.fourGSwitch).performClick();
        // Both the fan and the switch view must show on before the second tap, so the off tap acts
        // on the state just set.
        assertTrue(TestUi.until(() -> FanUi.status(fan, "fourGSwitch") == 1 && ((SwitchView) net.findViewById(R.id.fourGSwitch)).getStatus()));
        net.findViewById(R.id.fourGSwitch).performClick();
        assertEquals(net.getString(R.string.dl_forbidden_close_4g),
                ((TextView) FanUi.dialog(net, "TipsDialogFragment", R.id.dialogs_msg)).getText().toString());
        // ok only closes the message: the switch stays on and the fan still reports 1.
        ok(net);
        assertTrue(((SwitchView) net.findViewById(R.id.fourGSwitch)).getStatus());
        assertEquals(1, FanUi.status(fan, "fourGSwitch"));
    }

    @Test
    public void staFanGoesBackToApAfterChoosingItsServerArea() throws Exception {
        fan = FanUi.connectedSta("BelneTia_42F_1003", "11223344");
        DCModeSwitchActivity mode = fromSettings(R.id.modeLayout);
        // The server-area spinner opens a ListDialogFragment. Picking position 2 reaches the fan
        // as severArea 2 before confirm is pressed.
        mode.findViewById(R.id.severUrlSpinner).performClick();
        ((ListView) FanUi.dialog(mode, "ListDialogFragment", R.id.dialogs_list)).performItemClick(null, 2, 2);
        assertTrue(TestUi.until(() -> FanUi.status(fan, "severArea") == 2));
        // Confirm and ok turn the STA fan back to AP. DeviceManager then reports no connection and
        // the mode screen finishes.
        mode.findViewById(R.id.confirmBtn).performClick();
        ok(mode);
        assertTrue(TestUi.until(() -> "AP".equals(fan.network()) && !DeviceManager.getmInstance().isConnectSuccess()));
        assertTrue(mode.isFinishing());
    }

    @Test
    public void apFanJoinsTheChosenWifi() throws Exception {
        fan = FanUi.connected("BelneTia_42F_1004");
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Two scan results are given to the shadow WifiManager before fromSettings, so the mode
        // screen's Wi-Fi list has HomeWifi at position 0 and Cafe at 1.
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("HomeWifi", "00:11:22:33:44:55", "", -40, 2412),
                ShadowScanResult.newInstance("Cafe", "00:11:22:33:44:66", "", -70, 2437)));
        DCModeSwitchActivity mode = fromSettings(R.id.modeLayout);
        ((EditText) mode.findViewById(R.id.wifiPswEdit)).setText("home-pass");
        mode.findViewById(R.id.staConfirmBtn).performClick(); // no Wi-Fi chosen yet
        assertEquals(mode.getString(R.string.please_selector), ShadowToast.getTextOfLatestToast());
        mode.findViewById(R.id.wifiNameSpinner).performClick();
        ((ListView) FanUi.dialog(mode, "ListDialogFragment", R.id.dialogs_list)).performItemClick(null, 0, 0);
        assertEquals("HomeWifi", ((TextView) mode.findViewById(R.id.wifiNameSpinner)).getText().toString());
        // With HomeWifi chosen, the same confirm goes through ok. The fan ends as "STA HomeWifi",
        // the screen finishes, and DeviceManager reports no connection.
        mode.findViewById(R.id.staConfirmBtn).performClick();
        ok(mode);
        assertTrue(TestUi.until(() -> "STA HomeWifi".equals(fan.network()) && mode.isFinishing()));
        assertFalse(DeviceManager.getmInstance().isConnectSuccess());
    }

    @Test
    public void bluetoothListAndConnect() throws Exception {
        fan = FanUi.connected("BelneTia_78H_1005");
        DCBtListActivity bt = fromSettings(R.id.blueToolsLayout);
        ListView list = bt.findViewById(R.id.deviceListView);
        // The list must show two entries. Tapping the one at index 1 sets the fan's blueToolSwitch
        // to 1 and closes the screen.
        assertTrue(TestUi.until(() -> list.getAdapter().getCount() == 2));
        shadowOf(list).performItemClick(1);
        assertTrue(TestUi.until(() -> FanUi.status(fan, "blueToolSwitch") == 1 && bt.isFinishing()));
    }
}
