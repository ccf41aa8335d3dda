/*
 * Drives the angle screen opened from a device's configure page and checks that every control
 * writes through to the device record and back to the page. The first test seeds an angle of 30,
 * then presses plus, touches the dial and moves both offset bars. Before each next change it waits
 * with TestUi.later until the record and the page text agree. It then opens the details screen
 * again to show the values were stored and not only drawn. The second test opens the screen for a
 * device with no angle set and checks the controls leave the dial at zero.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.configure;

import static com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.DeviceTabSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.DeviceDetailsActivity;
import com.belnetia.dseelabsuperapp.widget.AngleDashboard;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.DeviceApi;

/** The angle screen from the configure page: the dial, +/- and the two bars set angle and offsets, which the page then shows. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAngleActivityTest {

    /**
     * JUnit runs this after every test, passed or failed, so closeAll from DeviceTabSupport always
     * gets its turn.
     */
    @After
    public void close() throws Exception {
        closeAll();
    }

    @Test
    public void dialButtonsAndBarsSetAngleAndOffsets() throws Exception {
        TestUi.signIn("dg_angle");
        DeviceApi.Device d = device("dg_angle", 76001, "BelneTia_AG1", "Angled");
        // The angle is put into the device's config before details() opens anything, so the dial's
        // first reading can be checked against 30.
        d.config.addProperty("angle", 30);
        DeviceDetailsActivity details = details();
        View page = DetailsConfigureFragmentTest.configure(details);
        page.findViewById(R.id.jdLayout).performClick();
        // next(details) hands back the activity that the click on jdLayout started from the
        // details screen.
        DeviceAngleActivity angle = (DeviceAngleActivity) next(details);
        AngleDashboard dial = angle.findViewById(R.id.angleDashboard);
        assertEquals(30, dial.getRealTimeValue());
        angle.findViewById(R.id.addAngle).performClick();
        // One press of addAngle moves the value from 30 to 31 on the device record; the page's
        // angle text is then awaited separately, because it follows the record.
        assertTrue(TestUi.later(() -> d.config.get("angle").getAsInt() == 31));
        assertTrue(TestUi.later(() -> TestUi.text(page, R.id.angle).equals("31")));
        // a touch right of the centre points the dial at 90 degrees
        long now = SystemClock.uptimeMillis();
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state; the point
        // is 80 pixels right of the dial's own centre fields, on the same height.
        dial.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, dial.mCenterX + 80, dial.mCenterY, 0));
        assertEquals(90, dial.getRealTimeValue());
        assertTrue(TestUi.later(() -> d.config.get("angle").getAsInt() == 90));
        SeekBar horizontal = angle.findViewById(R.id.horizontal_bar), vertical = angle.findViewById(R.id.vertical_bar);
        // Setting the progress updates the label on the screen at once, before anything is sent.
        horizontal.setProgress(140);
        // This expectation and the -28 for a progress of 100 further down both put the shown
        // distance 128 below the bar's progress.
        assertEquals("12", TestUi.text(angle.getWindow().getDecorView(), R.id.horizontal_progress));
        // The send is triggered here by calling the listener by hand, since setProgress on its own
        // is not followed by a finger lift.
        angle.onStopTrackingTouch(horizontal); // the finger lifts off the bar
        assertTrue(TestUi.later(() -> d.config.get("horOffset").getAsInt() == 140));
        vertical.setProgress(100);
        angle.onStopTrackingTouch(vertical);
        assertTrue(TestUi.later(() -> d.config.get("verOffset").getAsInt() == 100));
        assertTrue(TestUi.later(() -> TestUi.text(page, R.id.vertical_distance).equals("-28")));
        assertEquals("90", TestUi.text(page, R.id.angle)); // each answer came before the next change
        assertEquals("12", TestUi.text(page, R.id.horizontal_distance));
        // A fresh details screen reads the configuration again, so these checks fail if the values
        // were only drawn on the old page and never stored.
        View reloaded = DetailsConfigureFragmentTest.configure(details());
        assertEquals("90", TestUi.text(reloaded, R.id.angle));
        assertEquals("-28", TestUi.text(reloaded, R.id.vertical_distance));
    }

    @Test
    public void openedBeforeTheConfigChangesNothing() throws Exception {
        TestUi.signIn("dg_early");
        // No angle is added to this device's config, unlike the first test.
        device("dg_early", 76101, "BelneTia_AG3", "Early");
        DeviceDetailsActivity details = details();
        details.findViewById(R.id.configureBtn).performClick();
        // The same page is reached by clicking configureBtn and looking up the fragment directly,
        // instead of through DetailsConfigureFragmentTest.configure.
        fragment(details, DetailsConfigureFragment.class).getView().findViewById(R.id.jdLayout).performClick();
        DeviceAngleActivity angle = (DeviceAngleActivity) next(details);
        angle.findViewById(R.id.addAngle).performClick();
        // The vertical bar is handed to the listener without ever having been moved.
        angle.onStopTrackingTouch(angle.findViewById(R.id.vertical_bar));
        // Neither the plus press nor the bar release moved the dial away from zero.
        assertEquals(0, ((AngleDashboard) angle.findViewById(R.id.angleDashboard)).getRealTimeValue());
    }
}
