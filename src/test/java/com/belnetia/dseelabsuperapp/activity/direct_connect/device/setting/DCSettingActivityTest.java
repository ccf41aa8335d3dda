/*
 * Checks the fan settings screen against a FanDevice. One test compares the shown values with the
 * fan's and sends switches and list choices one at a time. Another sets timing on
 * DCTimingActivity, comes back, then turns it off. A third shows that rows appear or hide by the
 * model part of the fan's name, and the last opens the screen after DeviceManager's fan name is
 * cleared. The helpers read a UserItem's text, pick a row in an open list dialog, and tap a view
 * then wait until one fan status field takes a value. tearDown stops the fan.
 */
package com.belnetia.dseelabsuperapp.activity.direct_connect.device.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.activity.direct_connect.FanUi;
import com.belnetia.dseelabsuperapp.manager.DeviceManager;
import com.belnetia.dseelabsuperapp.model.info.DCDeviceConfig;
import com.belnetia.dseelabsuperapp.widget.SwitchView;
import com.belnetia.dseelabsuperapp.widget.UserItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import standin.FanDevice;

/** The settings read from the fan, each change sent and shown; the rows the model has. */
@RunWith(RobolectricTestRunner.class)
public class DCSettingActivityTest {

    private FanDevice fan;

    @After
    public void tearDown() {
        FanUi.stop(fan);
    }

    /**
     * Casts to UserItem, so every id passed here must be a UserItem row.
     */
    private static String content(DCSettingActivity activity, int id) {
        return ((UserItem) activity.findViewById(id)).getContent();
    }

    /**
     * Passes row as both position and id to the named dialog's list. The dialog must already be
     * open from a tap on its settings row.
     */
    private static void choose(DCSettingActivity activity, String dialog, int row) {
        ListView list = FanUi.dialog(activity, dialog, R.id.dialogs_list);
        list.performItemClick(null, row, row);
    }

    /**
     * field doubles as the assertion message, so a timeout names the status field that never
     * reached value.
     */
    private void change(DCSettingActivity activity, int id, String field, int value) {
        activity.findViewById(id).performClick();
        assertTrue(field, TestUi.until(() -> FanUi.status(fan, field) == value));
    }

    @Test
    public void readsTheFanAndSendsEachChange() throws Exception {
        fan = FanUi.connected("BelneTia_60H_0801");
        DCSettingActivity activity = Robolectric.buildActivity(DCSettingActivity.class).setup().get();
        // The play-during text "5s" is awaited as the sign that the fan's status has been read;
        // the other rows are then asserted at once.
        assertTrue(TestUi.until(() -> "5s".equals(content(activity, R.id.playDuringLayout))));
        assertEquals("50", content(activity, R.id.voiseLayout));
        assertEquals("80", content(activity, R.id.lightLayout));
        assertEquals(activity.getString(R.string.dl_speed_normal), content(activity, R.id.speedLayout));
        assertTrue(((SwitchView) activity.findViewById(R.id.hxdSwitch)).getStatus());
        assertTrue(((SwitchView) activity.findViewById(R.id.ykqSwitch)).getStatus());

        // The auto-start switch asks for confirmation: its OK sets autoStart to 1 and brings the
        // success toast. The switches below go through change with no dialog.
        activity.findViewById(R.id.deviceSwitch).performClick();
        FanUi.dialog(activity, "TipsDialogFragment", R.id.dialogs_ok).performClick();
        assertTrue(TestUi.until(() -> FanUi.status(fan, "autoStart") == 1));
        assertTrue(TestUi.until(() -> activity.getString(R.string.dl_setting_success).equals(ShadowToast.getTextOfLatestToast())));
        change(activity, R.id.hxdSwitch, "healthSwitch", 1);
        // ykqSwitch was shown on above, so one tap turns it off and the fan's romoteControlEnable
        // becomes 0.
        change(activity, R.id.ykqSwitch, "romoteControlEnable", 0);
        change(activity, R.id.safeSwitch, "safeStop", 1);

        activity.findViewById(R.id.speedLayout).performClick();
        // Speed row 2 reaches the fan as 2 and is shown as dl_speed_fast.
        choose(activity, "SpeedDialogFragment", 2);
        assertTrue(TestUi.until(() -> FanUi.status(fan, "speed") == 2));
        assertEquals(activity.getString(R.string.dl_speed_fast), content(activity, R.id.speedLayout));
        activity.findViewById(R.id.playDuringLayout).performClick();
        // Play-during row 4 reaches the fan as 10 and is shown as "10s". The list position and the
        // stored seconds differ, so both are checked.
        choose(activity, "PlayDuringDialog", 4);
        assertTrue(TestUi.until(() -> FanUi.status(fan, "materialDuring") == 10));
        assertEquals("10s", content(activity, R.id.playDuringLayout));
    }

    @Test
    public void timingIsSetOnItsScreenAndTurnedOff() throws Exception {
        fan = FanUi.connected("BelneTia_60H_0802");
        // The controller is kept so the settings screen can be paused and resumed after the timing
        // screen finishes.
        ActivityController<DCSettingActivity> controller = Robolectric.buildActivity(DCSettingActivity.class).setup();
        DCSettingActivity activity = controller.get();
        activity.findViewById(R.id.timeSwitch).performClick();
        DCTimingActivity timing = (DCTimingActivity) TestUi.next(activity);
        // The start time is set to 08:05 in the time dialog. The title's right button then saves
        // and closes the timing screen, after which the fan's timingStatus is 1.
        timing.findViewById(R.id.startTime).performClick();
        ((NumberPicker) FanUi.dialog(timing, "TimeSelectorDialog", R.id.dialogs_hour)).setValue(8);
        ((NumberPicker) FanUi.dialog(timing, "TimeSelectorDialog", R.id.dialogs_minute)).setValue(5);
        FanUi.dialog(timing, "TimeSelectorDialog", R.id.dialogs_ok).performClick();
        timing.findViewById(R.id.widget_title_right).performClick();
        assertTrue(timing.isFinishing());
        assertTrue(TestUi.until(() -> FanUi.status(fan, "timingStatus") == 1));

        controller.pause().resume(); // back on the settings screen
        View text = activity.findViewById(R.id.timeSelectorTv);
        // After resume, the row shows "08:05-24:00": the chosen start and an end the test never
        // set.
        assertTrue(TestUi.until(() -> "08:05-24:00".equals(((android.widget.TextView) text).getText().toString())));
        assertEquals(View.VISIBLE, text.getVisibility());
        // A second tap on the switch turns timing off with no timing screen. timingStatus becomes
        // 0 and the range text turns INVISIBLE, which keeps its space.
        activity.findViewById(R.id.timeSwitch).performClick();
        assertTrue(TestUi.until(() -> FanUi.status(fan, "timingStatus") == 0));
        assertEquals(View.INVISIBLE, text.getVisibility());
    }

    @Test
    public void rowsFollowTheModel() throws Exception {
        // A 60H_4G name shows the 4G and Bluetooth rows and hides the mode row. The 42F name below
        // shows the mode row and hides Bluetooth and volume.
        fan = FanUi.connected("BelneTia_60H_4G_0803");
        DCSettingActivity g4 = Robolectric.buildActivity(DCSettingActivity.class).setup().get();
        assertTrue(TestUi.until(() -> "5s".equals(content(g4, R.id.playDuringLayout))));
        assertEquals(View.VISIBLE, g4.findViewById(R.id.fourGlayout).getVisibility());
        assertEquals(View.GONE, g4.findViewById(R.id.modeLayout).getVisibility());
        assertEquals(View.VISIBLE, g4.findViewById(R.id.blueToolsLayout).getVisibility());
        // The first fan is stopped here because the next assignment replaces it, and tearDown only
        // stops the last one.
        FanUi.stop(fan);

        fan = FanUi.connected("BelneTia_42F_0804");
        DCSettingActivity plain = Robolectric.buildActivity(DCSettingActivity.class).setup().get();
        assertTrue(TestUi.until(() -> "5s".equals(content(plain, R.id.playDuringLayout))));
        assertEquals(View.VISIBLE, plain.findViewById(R.id.modeLayout).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.blueToolsLayout).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.voiseLayout).getVisibility());
    }

    @Test
    public void opensWhileTheFanNameIsNotKnown() throws Exception {
        // The FanDevice is created directly with false as its third argument, not through
        // FanUi.start or connected.
        fan = new FanDevice("BelneTia_60H_0805", "12345678", false); // the app started again: no fan, no name
        // Reflection sets the private mDeviceName of the DeviceManager singleton to null before
        // the screen is built.
        Field name = DeviceManager.class.getDeclaredField("mDeviceName");
        name.setAccessible(true);
        name.set(DeviceManager.getmInstance(), null);
        // The intent carries an empty DCDeviceConfig under "config". With no name the screen must
        // still open, show the mode row, and start DCMoreStatusActivity from the more-status row.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DCSettingActivity.class).putExtra("config", new DCDeviceConfig());
        DCSettingActivity activity = Robolectric.buildActivity(DCSettingActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.modeLayout).getVisibility());
        activity.findViewById(R.id.moreStatusLayout).performClick();
        assertEquals(DCMoreStatusActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
