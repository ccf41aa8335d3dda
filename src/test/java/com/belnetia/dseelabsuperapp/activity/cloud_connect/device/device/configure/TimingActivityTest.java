/*
 * Covers the timing feature reached from a device's configure page. Turning the switch on opens
 * TimingActivity instead of switching at once. There a time zone is chosen in TimeZoneActivity and
 * the start and end times come from TimeSelectorDialog pickers. Saving from the title bar writes
 * the flag, both times and the zone index to the device record and turns the page's switch on. A
 * reloaded page shows the same state, and turning the switch off clears the flag and hides the
 * time text.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.configure;

import static com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.DeviceTabSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.DeviceDetailsActivity;
import com.belnetia.dseelabsuperapp.dialog.TimeSelectorDialog;
import com.belnetia.dseelabsuperapp.widget.SwitchView;
import com.belnetia.dseelabsuperapp.widget.UserItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.DeviceApi;

/** Timing from the configure page: switched on, start and end times and a time zone are picked and sent; off clears it. */
@RunWith(RobolectricTestRunner.class)
public class TimingActivityTest {

    @After
    public void close() throws Exception {
        closeAll();
    }

    /**
     * Opens the time dialog from the given row, sets its hour and minute pickers and confirms with
     * OK; fragment() finds the TimeSelectorDialog that the click added to the timing screen.
     */
    private static void pickTime(TimingActivity timing, int item, int hour, int minute) {
        timing.findViewById(item).performClick();
        View dialog = fragment(timing, TimeSelectorDialog.class).getView();
        ((NumberPicker) dialog.findViewById(R.id.dialogs_hour)).setValue(hour);
        ((NumberPicker) dialog.findViewById(R.id.dialogs_minute)).setValue(minute);
        dialog.findViewById(R.id.dialogs_ok).performClick();
    }

    @Test
    public void switchedOnSetsTimesAndZoneOffClearsThem() throws Exception {
        TestUi.signIn("dt_timing");
        DeviceApi.Device d = device("dt_timing", 75001, "BelneTia_TM1", "Timed");
        DeviceDetailsActivity details = details();
        View page = DetailsConfigureFragmentTest.configure(details);
        SwitchView timeSwitch = page.findViewById(R.id.timeSwitch);
        TextView time = page.findViewById(R.id.timeSelectorTv);
        timeSwitch.performClick();
        // The switch stays off here; it only shows on once TimingActivity has saved.
        assertFalse(timeSwitch.getStatus()); // until the times are set
        TimingActivity timing = (TimingActivity) next(details);
        timing.findViewById(R.id.timeZoneTv).performClick();
        TimeZoneActivity zones = (TimeZoneActivity) next(timing);
        ListView rows = zones.findViewById(R.id.dataListView);
        assertTrue(TestUi.later(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 3));
        // The row view is built by the adapter for position 3 and the click is reported with
        // position 3 and id 3; that same index 3 is what d.timeZone must hold after saving.
        rows.performItemClick(rows.getAdapter().getView(3, null, rows), 3, 3);
        assertTrue(zones.isFinishing());
        // The expected label joins the region and city with a comma and a no-break space.
        assertEquals("Japan,\u00a0Tokyo", ((UserItem) timing.findViewById(R.id.timeZoneTv)).getContent());
        pickTime(timing, R.id.startTime, 8, 30);
        pickTime(timing, R.id.endTime, 22, 15);
        // The title bar's right button saves the timing and closes the screen.
        timing.findViewById(R.id.widget_title_right).performClick();
        assertTrue(TestUi.later(timing::isFinishing));
        assertEquals(1, d.isTiming);
        // The record keeps hours, minutes and seconds, while the page shows only hours and minutes
        // as "start - end".
        assertEquals("08:30:00", d.begin);
        assertEquals("22:15:00", d.end);
        assertEquals(3, d.timeZone);
        assertTrue(timeSwitch.getStatus());
        assertEquals("08:30 - 22:15", time.getText().toString());
        // read back
        View reloaded = DetailsConfigureFragmentTest.configure(details());
        // The reloaded page gets its switch state from the stored timing, so this is awaited
        // rather than read at once.
        assertTrue(TestUi.later(() -> ((SwitchView) reloaded.findViewById(R.id.timeSwitch)).getStatus()));
        assertEquals("08:30 - 22:15", ((TextView) reloaded.findViewById(R.id.timeSelectorTv)).getText().toString());
        assertEquals(View.VISIBLE, reloaded.findViewById(R.id.timeSelectorTv).getVisibility());
        // off
        timeSwitch.performClick();
        assertTrue(TestUi.later(() -> d.isTiming == 0));
        // INVISIBLE rather than GONE: the time text stays in the layout but is hidden.
        assertTrue(TestUi.later(() -> time.getVisibility() == View.INVISIBLE));
    }
}
