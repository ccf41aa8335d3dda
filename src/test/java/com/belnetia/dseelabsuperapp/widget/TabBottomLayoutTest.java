/*
 * Builds a four-tab TabBottomLayout with tab 1 selected. A tap on tab 2 must report index 2 to the
 * listener without moving the selection. A later setCurrentText(3) must move the selection from
 * tab 1 to tab 3.
 */
package com.belnetia.dseelabsuperapp.widget;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** HomeActivity rests on this: a tap reports the tab index, and only setCurrentText moves the selection
 *  (the create tab opens a dialog and has no page). */
@RunWith(RobolectricTestRunner.class)
public class TabBottomLayoutTest {

    @Test
    public void tapReportsIndexAndSelectionFollowsSetCurrentText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TabBottomLayout bar = new TabBottomLayout(activity);
        ArrayList<TabBottomLayout.BottomInfo> infos = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Tab 2 gets an empty title, like the create tab; the tap below targets it.
            infos.add(new TabBottomLayout.BottomInfo(android.R.drawable.star_off, android.R.drawable.star_on, i == 2 ? "" : "tab" + i));
        }
        // A one-element array, so the anonymous listener can write the tapped index where the test
        // can read it.
        final int[] clicked = {-1};
        bar.initData(infos, 1, new TabBottomLayout.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                clicked[0] = position;
            }
        });
        assertTrue(bar.getChildAt(1).isSelected());

        bar.getChildAt(2).performClick();
        assertEquals(2, clicked[0]);
        assertTrue(bar.getChildAt(1).isSelected());
        assertFalse(bar.getChildAt(2).isSelected());

        bar.setCurrentText(3);
        assertTrue(bar.getChildAt(3).isSelected());
        assertFalse(bar.getChildAt(1).isSelected());
    }
}
