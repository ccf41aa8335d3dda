/*
 * Drags a PickerView with synthetic touches and records the timesPosition of each TimesInfo that
 * its select listener receives. The picker is laid out at 300×200 and preset to 3. One short
 * upward drag and one long downward drag must then report 4 and -1, in that order.
 */
package com.belnetia.dseelabsuperapp.widget;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belnetia.dseelabsuperapp.model.info.TimesInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The play-count popups store what the picker reports after a drag. */
@RunWith(RobolectricTestRunner.class)
public class PickerViewTest {

    /**
     * Sends down, move and up events at x 50, 10 ms apart. It then idles the main looper for 500
     * ms so any settling and the listener call finish before the next drag starts.
     */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void dragReportsThePickedCountAndStopsAtSkip() {
        PickerView picker = new PickerView(RuntimeEnvironment.getApplication());
        picker.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 300, 200); // five rows of 40 px
        final List<Integer> picked = new ArrayList<>();
        picker.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(TimesInfo timesInfo) {
                picked.add(timesInfo.timesPosition);
            }
        });
        picker.setSelected(3);

        // The move from y 100 to 58 is 42 px, just over one 40 px row, so the expected count goes
        // from 3 to 4.
        drag(picker, 100, 58); // one row up: the next larger count
        drag(picker, 0, 400); // ten rows down from 4: stops at the first row, skip (-1)

        // Exactly two reports, one per drag, which shows that setSelected(3) itself reported
        // nothing.
        assertEquals(2, picked.size());
        assertEquals(4, (int) picked.get(0));
        assertEquals(-1, (int) picked.get(1));
    }
}
