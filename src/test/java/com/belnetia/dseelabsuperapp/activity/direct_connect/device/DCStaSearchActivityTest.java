/*
 * Runs the station-mode search screen against a FanDevice that holds the fan's name and password.
 * A tap on the step button must fill the device list with one row and keep the name in shared
 * preferences under sp_sta_devicelist_key. The test then checks three things: a wrong password
 * brings the error toast, the right one opens DCDeviceDetailsActivity in STA mode and stores the
 * password, and a second search screen reaches the details screen at one tap with no password
 * typed. The fan field is shared with tearDown, which stops whichever fan was started last.
 */
package com.belnetia.dseelabsuperapp.activity.direct_connect.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.activity.direct_connect.FanUi;
import com.belnetia.dseelabsuperapp.manager.DeviceManager;
import com.belnetia.dseelabsuperapp.utils.SPUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.FanDevice;

/** Fans on the home network found, listed and kept; a tap asks for the password and connects. */
@RunWith(RobolectricTestRunner.class)
public class DCStaSearchActivityTest {

    private static final String NAME = "BelneTia_60H_0301";
    private FanDevice fan;

    @After
    public void tearDown() {
        FanUi.stop(fan);
    }

    /**
     * Sets the EditDialog's text field and presses its OK button. The dialog must already be open,
     * as it is after the list item tap.
     */
    private static void typePassword(DCStaSearchActivity activity, String password) {
        ((EditText) FanUi.dialog(activity, "EditDialog", R.id.dialogs_edit)).setText(password);
        FanUi.dialog(activity, "EditDialog", R.id.dialogs_ok).performClick();
    }

    @Test
    public void searchListsTheFanAndAWrongPasswordIsAskedAgain() throws Exception {
        fan = FanUi.start(NAME, "24681357", true);
        DCStaSearchActivity activity = Robolectric.buildActivity(DCStaSearchActivity.class).setup().get();
        activity.findViewById(R.id.stepBtn).performClick();
        ListView list = activity.findViewById(R.id.deviceList);
        assertTrue(TestUi.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        assertTrue(SPUtil.getInstance().getString("sp_sta_devicelist_key", "").contains(NAME));

        shadowOf(list).performItemClick(0);
        typePassword(activity, "11112222");
        assertTrue(TestUi.until(() -> activity.getString(R.string.dl_device_password_error).equals(ShadowToast.getTextOfLatestToast())));
        typePassword(activity, "24681357");
        assertTrue(TestUi.until(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertEquals(DCDeviceDetailsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(DeviceManager.getmInstance().isStaMode());
        assertTrue(SPUtil.getInstance().getString("sp_device_psw_key", "").contains("24681357"));

        // next time: the kept list and the remembered password connect at one tap
        FanUi.stop(fan);
        fan = FanUi.start(NAME, "24681357", true);
        DCStaSearchActivity again = Robolectric.buildActivity(DCStaSearchActivity.class).setup().get();
        shadowOf((ListView) again.findViewById(R.id.deviceList)).performItemClick(0);
        assertTrue(TestUi.until(() -> shadowOf(again).peekNextStartedActivity() != null));
    }
}
