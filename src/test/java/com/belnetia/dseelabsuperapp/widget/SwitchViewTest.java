/*
 * Checks that setSwitch changes a SwitchView's state without calling its listener, and that
 * performClick flips the state and reports the new value exactly once.
 */
package com.belnetia.dseelabsuperapp.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The screens set switches from loaded state in code and send a command only on a user's tap. */
@RunWith(RobolectricTestRunner.class)
public class SwitchViewTest {

    @Test
    public void setSwitchIsSilentAndATapTogglesAndReports() {
        SwitchView view = new SwitchView(RuntimeEnvironment.getApplication());
        final List<Boolean> reported = new ArrayList<>();
        view.setOnSwitchListener(new SwitchView.OnSwitchListener() {
            @Override
            public void onSwitch(boolean isSwitch) {
                reported.add(isSwitch);
            }
        });

        view.setSwitch(true);
        assertTrue(view.getStatus());
        // Nothing is reported yet: state set from code must not send a command.
        assertEquals(0, reported.size());

        view.performClick();
        assertEquals(1, reported.size());
        // The click reports the state after the toggle, so true becomes false.
        assertEquals(false, reported.get(0));
        assertEquals(false, view.getStatus());
    }
}
