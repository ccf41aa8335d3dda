/*
 * Works the configure page of DeviceDetailsActivity against a DeviceApi.Device whose config
 * JsonObject is preset. The page must show the preset values, and every switch, slider and choice
 * dialog must write its key into that config. Opening the details again must then show the written
 * values. The other tests reuse configure(), which waits until the angle text is filled as the
 * sign that the config has loaded; they cover the 4G and hotspot rules, taps made before the
 * config arrives, and a view made again.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.configure;

import static com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.DeviceTabSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.DeviceDetailsActivity;
import com.belnetia.dseelabsuperapp.dialog.PlayDuringDialog;
import com.belnetia.dseelabsuperapp.dialog.SpeedDialogFragment;
import com.belnetia.dseelabsuperapp.widget.SwitchView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.DeviceApi;

/** The configure page of a device's details: it shows the device's config, and each change reaches it and shows after a reload. */
@RunWith(RobolectricTestRunner.class)
public class DetailsConfigureFragmentTest {

    @After
    public void close() throws Exception {
        closeAll();
    }

    /** The details opened from the list, on the configure page with the config loaded. */
    static View configure(DeviceDetailsActivity details) throws Exception {
        // The configure button adds DetailsConfigureFragment, and fragment() idles first so that
        // the fragment is present when it searches.
        details.findViewById(R.id.configureBtn).performClick();
        DetailsConfigureFragment page = fragment(details, DetailsConfigureFragment.class);
        // The angle text is empty until the config has arrived; the wait ends once it is filled.
        assertTrue(TestUi.later(() -> ((TextView) page.getView().findViewById(R.id.angle)).getText().length() > 0));
        return page.getView();
    }

    private static boolean on(View page, int id) {
        return ((SwitchView) page.findViewById(id)).getStatus();
    }

    @Test
    public void changesReachTheConfigAndShowAfterAReload() throws Exception {
        TestUi.signIn("dc_conf");
        DeviceApi.Device d = device("dc_conf", 74001, "BelneTia_60H_4G_01", "Config");
        JsonObject c = d.config;
        // These are the preset values and what the page must show for them: switchtime 3 reads
        // "3s", motorspeed 2 reads the fast label, lighten 40 sets the bar to 40, and the offsets
        // 130 and 120 read "2" and "-8".
        c.addProperty("breath", 1);
        c.addProperty("rc", 1);
        c.addProperty("switchtime", 3);
        c.addProperty("motorspeed", 2);
        c.addProperty("lighten", 40);
        c.addProperty("angle", 15);
        c.addProperty("horOffset", 130);
        c.addProperty("verOffset", 120);
        DeviceDetailsActivity details = details();
        View page = configure(details);
        assertFalse(on(page, R.id.deviceSwitch));
        assertTrue(on(page, R.id.hxdSwitch));
        assertTrue(on(page, R.id.ykqSwitch));
        assertEquals("3s", TestUi.text(page, R.id.playDuringText));
        assertEquals(details.getString(R.string.dl_speed_fast), TestUi.text(page, R.id.speedText));
        assertEquals(40, ((SeekBar) page.findViewById(R.id.lightProgress)).getProgress());
        assertEquals("2", TestUi.text(page, R.id.horizontal_distance));
        assertEquals("-8", TestUi.text(page, R.id.vertical_distance));
        assertEquals(View.VISIBLE, page.findViewById(R.id.fourGLayout).getVisibility());
        // auto start, after its warning
        page.findViewById(R.id.deviceSwitch).performClick();
        answerTips(details, true);
        assertTrue(TestUi.later(() -> c.get("startmotor").getAsInt() == 1));
        page.findViewById(R.id.hxdSwitch).performClick();
        assertTrue(TestUi.later(() -> c.get("breath").getAsInt() == 0));
        page.findViewById(R.id.ykqSwitch).performClick();
        assertTrue(TestUi.later(() -> c.get("rc").getAsInt() == 0));
        // The success toast is expected once the remote-control change has reached the config.
        assertTrue(TestUi.later(() -> details.getString(R.string.dl_modify_success).equals(ShadowToast.getTextOfLatestToast())));
        page.findViewById(R.id.safeSwitch).performClick();
        assertTrue(TestUi.later(() -> c.get("secure").getAsInt() == 1));
        DetailsConfigureFragment fragment = fragment(details, DetailsConfigureFragment.class);
        SeekBar light = page.findViewById(R.id.lightProgress), volume = page.findViewById(R.id.audioProgress);
        light.setProgress(70);
        // setProgress does not count as a release; calling onStopTrackingTouch plays the lifted
        // finger, after which the new value must reach the config.
        fragment.onStopTrackingTouch(light); // the finger lifts off the bar
        assertTrue(TestUi.later(() -> c.get("lighten").getAsInt() == 70));
        volume.setProgress(80);
        fragment.onStopTrackingTouch(volume);
        assertTrue(TestUi.later(() -> c.get("volume").getAsInt() == 80));
        page.findViewById(R.id.playDuringLayout).performClick();
        // Row 4 of the play-interval dialog stores switchtime 10 and row 1 of the speed dialog
        // stores motorspeed 1, which reload as "10s" and the slow label.
        choose(details, PlayDuringDialog.class, 4);
        assertTrue(TestUi.later(() -> c.get("switchtime").getAsInt() == 10));
        page.findViewById(R.id.speedLayout).performClick();
        choose(details, SpeedDialogFragment.class, 1);
        assertTrue(TestUi.later(() -> c.get("motorspeed").getAsInt() == 1));

        // details() opens a new home screen and new details, so this page is filled from the
        // config as the earlier changes left it; the first screens stay open until closeAll.
        View reloaded = configure(details());
        assertTrue(on(reloaded, R.id.deviceSwitch));
        assertFalse(on(reloaded, R.id.hxdSwitch));
        assertFalse(on(reloaded, R.id.ykqSwitch));
        assertTrue(on(reloaded, R.id.safeSwitch));
        assertEquals(70, ((SeekBar) reloaded.findViewById(R.id.lightProgress)).getProgress());
        assertEquals(80, ((SeekBar) reloaded.findViewById(R.id.audioProgress)).getProgress());
        assertEquals("10s", TestUi.text(reloaded, R.id.playDuringText));
        assertEquals(details.getString(R.string.dl_speed_slow), TestUi.text(reloaded, R.id.speedText));
    }

    @Test
    public void fourGAndHotspotKeepTheirRules() throws Exception {
        TestUi.signIn("dc_4g");
        DeviceApi.Device d = device("dc_4g", 74101, "BelneTia_60H_4G_02", "Net");
        JsonObject c = d.config;
        DeviceDetailsActivity details = details();
        View page = configure(details);
        // no hotspot without 4G
        page.findViewById(R.id.hotSpotSwitch).performClick();
        answerTips(details, true);
        assertFalse(on(page, R.id.hotSpotSwitch));
        // Once 4G is on, switch4G is 1, and a confirmed hotspot tap sets wifi to 1.
        page.findViewById(R.id.fourGSwitch).performClick();
        assertTrue(TestUi.later(() -> c.get("switch4G").getAsInt() == 1));
        page.findViewById(R.id.hotSpotSwitch).performClick();
        answerTips(details, true);
        assertTrue(TestUi.later(() -> c.get("wifi").getAsInt() == 1));
        // 4G can't be closed while the device is not on Wi-Fi
        page.findViewById(R.id.fourGSwitch).performClick();
        // Cancelling the tips dialog keeps 4G on, both on the switch and in the config.
        answerTips(details, false);
        assertTrue(on(page, R.id.fourGSwitch));
        assertEquals(1, c.get("switch4G").getAsInt());
        // Turning the hotspot off needs its dialog confirmed and sets wifi to 0; a reload then
        // shows 4G on and the hotspot off.
        page.findViewById(R.id.hotSpotSwitch).performClick();
        answerTips(details, true);
        assertTrue(TestUi.later(() -> c.get("wifi").getAsInt() == 0));
        View reloaded = configure(details());
        assertTrue(on(reloaded, R.id.fourGSwitch));
        assertFalse(on(reloaded, R.id.hotSpotSwitch));
    }

    @Test
    public void fourGAndHotspotWaitForTheConfig() throws Exception {
        TestUi.signIn("dc_early");
        DeviceApi.Device d = device("dc_early", 74201, "BelneTia_60H_4G_03", "Early");
        DeviceDetailsActivity details = details();
        details.findViewById(R.id.configureBtn).performClick();
        View page = fragment(details, DetailsConfigureFragment.class).getView();
        // Taps made before the angle text is filled leave both switches off; once configure() has
        // waited for the config, the same 4G tap writes switch4G 1.
        page.findViewById(R.id.fourGSwitch).performClick(); // before the config has come
        page.findViewById(R.id.hotSpotSwitch).performClick();
        assertFalse(on(page, R.id.fourGSwitch));
        assertFalse(on(page, R.id.hotSpotSwitch));
        configure(details);
        page.findViewById(R.id.fourGSwitch).performClick();
        assertTrue(TestUi.later(() -> d.config.get("switch4G").getAsInt() == 1));
    }

    @Test
    public void itsViewMadeAgainShowsTheConfig() throws Exception {
        TestUi.signIn("dc_again");
        device("dc_again", 74301, "BelneTia_AG2", "Again").config.addProperty("angle", 20);
        DeviceDetailsActivity details = details();
        configure(details);
        DetailsConfigureFragment page = fragment(details, DetailsConfigureFragment.class);
        // Detaching and then attaching with commitNow destroys the fragment's view and makes a new
        // one, and the new view must show the angle 20 from the config again.
        details.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        details.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        assertTrue(TestUi.later(() -> TestUi.text(page.getView(), R.id.angle).equals("20")));
    }
}
