/*
 * Opens each screen reached from the fan settings through open, works its controls, and checks
 * both the values the FanDevice ends up holding and what a second copy of the screen reads back.
 * Angle changes go into the fan's status, and the two offset bars go into the first bytes of its
 * shadow. The shadow screen writes a mode, a background flag and ten bar values at fixed shadow
 * offsets. Brightness and volume are single status fields. The fan clock is calibrated to today's
 * date, and more status lists seven rows. tearDown stops the fan each test started.
 */
package com.belnetia.dseelabsuperapp.activity.direct_connect.device.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.SeekBar;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.activity.direct_connect.FanUi;
import com.belnetia.dseelabsuperapp.widget.AngleDashboard;
import com.belnetia.dseelabsuperapp.widget.SwitchView;
import com.belnetia.dseelabsuperapp.widget.UserItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

import standin.FanDevice;

/** The screens the settings open: angle and offsets, shadow, brightness and volume, fan time, more status. */
@RunWith(RobolectricTestRunner.class)
public class DCSettingScreensTest {

    /* the shadow screen's ten bars and where the fan keeps each value (byte offset, its value for a progress) */
    private static final int[] BARS = {R.id.njProgress, R.id.mhProgress, R.id.rightAngleProgress, R.id.rightFarProgress,
            R.id.topAngleProgress, R.id.topFarProgress, R.id.leftAngleProgress, R.id.lefttFarProgress,
            R.id.bottomAngleProgress, R.id.bottomFarProgress};
    /**
     * These arrays share BARS' index. PROGRESS is set on each bar, OFFSET is where the shadow
     * holds that bar's two-byte value, and STORED is the unsigned value expected there. Index 1 is
     * a single byte and has its own check.
     */
    private static final int[] PROGRESS = {100, 50, 400, 20, 600, 30, 500, 40, 700, 50};
    private static final int[] OFFSET = {4, 6, 7, 9, 11, 13, 15, 17, 19, 21};
    private static final int[] STORED = {100, 50, 65424, 380, 600, 390, 1012, 400, 1724, 410};

    private FanDevice fan;

    @After
    public void tearDown() {
        FanUi.stop(fan);
    }

    /** The settings screen with the fan's status and shadow read, and the screen its row opens. */
    private static <T> T open(int row) {
        DCSettingActivity settings = Robolectric.buildActivity(DCSettingActivity.class).setup().get();
        // Non-empty play-during text marks the status as read; settle then lets the shadow read
        // finish before the row is tapped.
        assertTrue(TestUi.until(() -> !((UserItem) settings.findViewById(R.id.playDuringLayout)).getContent().isEmpty()));
        FanUi.settle();
        settings.findViewById(row).performClick();
        // Unchecked cast like in the network tests: a row that starts another activity fails at
        // the caller's assignment.
        return (T) TestUi.next(settings);
    }

    @Test
    public void angleAndOffsets() throws Exception {
        fan = FanUi.connected("BelneTia_60H_0901");
        DCDeviceAngleActivity activity = open(R.id.angleLayout);
        assertEquals("0", TestUi.text(activity, R.id.horizontal_progress));
        // From angle 0, reduce wraps to 359, and two adds then pass 0 and reach 1.
        activity.findViewById(R.id.reduceAngle).performClick();
        assertTrue(TestUi.until(() -> FanUi.status(fan, "angle") == 359));
        activity.findViewById(R.id.addAngle).performClick();
        activity.findViewById(R.id.addAngle).performClick();
        assertTrue(TestUi.until(() -> FanUi.status(fan, "angle") == 1));
        assertEquals(1, ((AngleDashboard) activity.findViewById(R.id.angleDashboard)).getRealTimeValue());

        // The horizontal slide to 150 is shown as "22" and stored as byte 150 in shadow[0]; the
        // vertical 100 goes to shadow[1].
        FanUi.slide(activity.findViewById(R.id.horizontal_bar), 150);
        FanUi.slide(activity.findViewById(R.id.vertical_bar), 100);
        assertEquals("22", TestUi.text(activity, R.id.horizontal_progress));
        assertTrue(TestUi.until(() -> fan.shadow()[0] == (byte) 150 && fan.shadow()[1] == 100));

        // A fresh screen reads the stored values back: vertical 100 is shown as "-28" and the
        // angle as 1.
        DCDeviceAngleActivity again = open(R.id.angleLayout);
        assertEquals("-28", TestUi.text(again, R.id.vertical_progress));
        assertEquals(1, ((AngleDashboard) again.findViewById(R.id.angleDashboard)).getRealTimeValue());
    }

    @Test
    public void shadowModeWhiteBackgroundAndTheTenBars() throws Exception {
        fan = FanUi.connected("BelneTia_60H_0902");
        DCShadowActivity activity = open(R.id.shadowLayout);
        assertEquals(activity.getString(R.string.dl_no_mask), TestUi.text(activity, R.id.shadowSpinner));
        assertEquals("0", TestUi.text(activity, R.id.topAngleProgressTv));
        activity.findViewById(R.id.shadowSpinner).performClick();
        ListView modes = FanUi.dialog(activity, "ListDialogFragment", R.id.dialogs_list);
        // Mode position 2 is stored as 2 in shadow[2] and reopens as dl_bottom_mask. The
        // background switch is stored as 1 in shadow[3].
        modes.performItemClick(null, 2, 2);
        activity.findViewById(R.id.shadowBgSwitch).performClick();
        for (int i = 0; i < BARS.length; i++) FanUi.slide(activity.findViewById(BARS[i]), PROGRESS[i]);
        // Settles once after all ten slides, so the shadow bytes are read a single time with every
        // bar sent.
        FanUi.settle();
        byte[] shadow = fan.shadow();
        assertEquals(2, shadow[2]);
        assertEquals(1, shadow[3]);
        // Bar 1 (mhProgress) is one byte at offset 6, so the loop below skips i == 1.
        assertEquals(50, shadow[6]);
        for (int i = 0; i < BARS.length; i++) {
            // ByteBuffer reads the two bytes big-endian as a signed short; masking with 0xFFFF
            // makes it unsigned, so 65424 compares rather than -112.
            if (i != 1) assertEquals(STORED[i], ByteBuffer.wrap(shadow, OFFSET[i], 2).getShort() & 0xFFFF);
        }

        DCShadowActivity again = open(R.id.shadowLayout);
        assertEquals(activity.getString(R.string.dl_bottom_mask), TestUi.text(again, R.id.shadowSpinner));
        assertTrue(((SwitchView) again.findViewById(R.id.shadowBgSwitch)).getStatus());
        // Each bar on the new screen returns to the progress that was set, not to the stored
        // value.
        for (int i = 0; i < BARS.length; i++) assertEquals(PROGRESS[i], ((SeekBar) again.findViewById(BARS[i])).getProgress());
    }

    @Test
    public void brightnessAndVolume() throws Exception {
        fan = FanUi.connected("BelneTia_60H_0903");
        DCVoiceLightActivity light = open(R.id.lightLayout);
        // The light and volume rows both open DCVoiceLightActivity: the first shows lightProgress
        // at 80, the second audioProgress at 50.
        assertEquals(80, ((SeekBar) light.findViewById(R.id.lightProgress)).getProgress());
        FanUi.slide(light.findViewById(R.id.lightProgress), 30);
        assertTrue(TestUi.until(() -> FanUi.status(fan, "light") == 30));
        DCVoiceLightActivity volume = open(R.id.voiseLayout);
        assertEquals(50, ((SeekBar) volume.findViewById(R.id.audioProgress)).getProgress());
        FanUi.slide(volume.findViewById(R.id.audioProgress), 70);
        assertTrue(TestUi.until(() -> FanUi.status(fan, "volume") == 70));
        assertEquals("70", TestUi.text(volume, R.id.numText));
    }

    @Test
    public void fanTimeIsCalibratedAndMoreStatusShown() throws Exception {
        fan = FanUi.connected("BelneTia_78H_0904");
        DCDeviceTimeActivity time = open(R.id.deviceTimeLayout);
        // The fan clock starts at 2000-01-01. Calibrate sets it to the phone's date, formatted
        // yyyy-MM-dd like the screen's prefix.
        assertTrue(TestUi.until(() -> TestUi.text(time, R.id.currentTimeTv).startsWith("2000-01-01")));
        time.findViewById(R.id.calibrationBtn).performClick();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(TestUi.until(() -> TestUi.text(time, R.id.currentTimeTv).startsWith(today)));

        DCMoreStatusActivity more = open(R.id.moreStatusLayout);
        ListView list = more.findViewById(R.id.statusList);
        // Seven rows: row 4 ends with the model part of the fan's name, 78H, and row 5 with the
        // loopback address.
        assertEquals(7, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(4).toString().endsWith("78H"));
        assertTrue(list.getAdapter().getItem(5).toString().endsWith(InetAddress.getLoopbackAddress().getHostAddress()));
    }
}
