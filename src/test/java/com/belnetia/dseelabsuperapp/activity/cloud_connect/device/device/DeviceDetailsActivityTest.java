/*
 * Drives DeviceDetailsActivity the way a user reaches it, through DeviceTabSupport.details(),
 * which opens the home screen and taps the only bound device's card. It then works the screen's
 * controls and checks both what the screen shows and the DeviceApi.Device fields that the screen's
 * requests change. Each test signs in its own user and binds its own devices. The @After method
 * closes every screen the test opened, so none of them reacts during the next test.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device;

import static com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.DeviceTabSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ImageView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.dialog.DeviceEditInfoDialog;
import com.belnetia.dseelabsuperapp.utils.TimeUtils;
import com.belnetia.dseelabsuperapp.widget.SwitchView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.DeviceApi;

/** The details of an online device opened from the list: what it shows, power, play/stop, edit, reboot, delete. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailsActivityTest {

    /**
     * JUnit runs this after each test, also after one that failed, so the next test starts with no
     * screen of this one still open.
     */
    @After
    public void close() throws Exception {
        closeAll();
    }

    @Test
    public void showsTheDeviceSwitchesPowerAndPlayAndEdits() throws Exception {
        TestUi.signIn("dd_main");
        // Only one device is bound, so details() finds "(1)" in the list header and opens its
        // card; the fields set below are what the screen must show.
        DeviceApi.Device d = device("dd_main", 73001, "BelneTia_60H_DD1", "Stage");
        d.comment = "front";
        d.activeTime = 1700000000000L;
        // With pause at 1, the first play tap below must set it to 0 and show the start toast, and
        // the second tap must set it back to 1.
        d.pause = 1;
        DeviceDetailsActivity details = details();
        assertEquals("Stage", TestUi.text(details, R.id.deviceTitle));
        assertEquals("BelneTia_60H_DD1", TestUi.text(details, R.id.deviceSnn));
        // The expected text is a full-width colon followed by the active time in TimeUtils'
        // default format, so it follows whatever that format yields.
        assertEquals("：" + TimeUtils.millis2String(d.activeTime, TimeUtils.DEFAULT_FORMAT), TestUi.text(details, R.id.deviceDuring));
        assertEquals(details.getString(R.string.dl_comment) + "：front", TestUi.text(details, R.id.remarksBtn));
        SwitchView power = details.findViewById(R.id.deviceSwitch);
        assertTrue(TestUi.later(power::getStatus)); // read back: the device is on
        // Thirty rounds move the main looper's clock 100 ms each, 3 s in all, and also let 1.5 s
        // of real time pass, so the power taps below act on a settled screen.
        for (int i = 0; i < 30; i++) { // the screen's start-up reloads end first
            idleFor(100);
            Thread.sleep(50);
        }
        // Each tap flips the device's power field, from 1 to 0 and then back to 1, and each new
        // value is waited for.
        power.performClick();
        assertTrue(TestUi.later(() -> d.power == 0));
        power.performClick();
        assertTrue(TestUi.later(() -> d.power == 1));
        ImageView play = details.findViewById(R.id.playBtn);
        play.performClick();
        // The toast is asserted right after the tap, while the pause field and the icon are waited
        // for.
        assertEquals(details.getString(R.string.dl_start_play), ShadowToast.getTextOfLatestToast());
        assertTrue(TestUi.later(() -> d.pause == 0));
        // The icon is identified by the drawable resource it was created from: play_btn_start
        // after starting, play_btn_stop after stopping.
        assertTrue(TestUi.later(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.play_btn_start));
        play.performClick();
        assertTrue(TestUi.later(() -> d.pause == 1));
        assertTrue(TestUi.later(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.play_btn_stop));
        // edit name and comment
        details.findViewById(R.id.settingBtn).performClick();
        // popupItem reads the latest popup, so it must follow the settings tap; idleFor(10) then
        // lets the edit dialog be added before the fragment list is searched.
        popupItem(R.id.editDeviceTv).performClick();
        idleFor(10);
        DeviceEditInfoDialog edit = null;
        // The last DeviceEditInfoDialog found is kept; if none is shown, edit stays null and the
        // next line fails with a NullPointerException.
        for (Fragment f : details.getSupportFragmentManager().getFragments()) {
            if (f instanceof DeviceEditInfoDialog) edit = (DeviceEditInfoDialog) f;
        }
        assertEquals("front", ((EditText) edit.getView().findViewById(R.id.dialogs_device_comment)).getText().toString());
        ((EditText) edit.getView().findViewById(R.id.dialogs_device_name)).setText("Main stage");
        ((EditText) edit.getView().findViewById(R.id.dialogs_device_comment)).setText("");
        edit.getView().findViewById(R.id.dialogs_ok).performClick();
        assertTrue(TestUi.later(() -> TestUi.text(details, R.id.deviceTitle).equals("Main stage")));
        assertEquals(details.getString(R.string.dl_comment) + "：", TestUi.text(details, R.id.remarksBtn));
        assertEquals("Main stage", d.name);
        assertEquals("", d.comment);
    }

    @Test
    public void rebootsAndDeletes() throws Exception {
        TestUi.signIn("dd_reboot");
        // Both actions go through the settings popup and a confirmed tips dialog: reboot counts on
        // the device, and delete removes it from DeviceApi.DEVICES and finishes the details
        // screen.
        DeviceApi.Device d = device("dd_reboot", 73101, "BelneTia_DD2", "Old one");
        DeviceDetailsActivity details = details();
        details.findViewById(R.id.settingBtn).performClick();
        popupItem(R.id.rebootDeviceTv).performClick();
        answerTips(details, true);
        assertTrue(TestUi.later(() -> d.reboots == 1));
        details.findViewById(R.id.settingBtn).performClick();
        popupItem(R.id.deleteDeviceTv).performClick();
        answerTips(details, true);
        assertTrue(TestUi.later(details::isFinishing));
        assertFalse(DeviceApi.DEVICES.containsKey(73101));
    }
}
