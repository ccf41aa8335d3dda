/*
 * Shows each dialog inside a Robolectric FragmentActivity and records what its listener receives,
 * because callers split the result at '@' or cast it. Every test shows the dialog, sets the
 * listener and idles the main looper so the dialog's views exist. It then clicks or fills views
 * found by id and compares the recorded results in order. ok results are stored unchanged and
 * cancels as the string "cancel". Tips and area dialogs use their own listener types and record
 * into local lists.
 */
package com.belnetia.dseelabsuperapp.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.dialogs.RightDialogBase;
import com.belnetia.dseelabsuperapp.model.info.Device;
import com.belnetia.dseelabsuperapp.model.info.MaterialPmList;
import com.belnetia.dseelabsuperapp.model.info.PhoneRegionInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** What each dialog hands back to its callers, who split or cast it. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * A fresh activity is built before each test by setUp.
     */
    private FragmentActivity mActivity;
    /**
     * JUnit creates a new test instance for each test, so this list starts empty every time.
     */
    private final List<Object> mResults = new ArrayList<>();
    /**
     * One listener serves all dialogs that use OnDialogListener. ok keeps the value's own type so
     * a test can assert an Integer or the very object picked.
     */
    private final OnDialogListener mListener = new OnDialogListener() {
        @Override
        public <T> void ok(T t) {
            mResults.add(t);
        }

        @Override
        public void cancel() {
            mResults.add("cancel");
        }
    };

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so fragments can be shown
        // on it.
        mActivity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private void idle() {
        // Showing a dialog fragment is committed asynchronously. Idling the main looper runs that
        // commit, and any dismissal a click posts, before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <V extends View> V view(DialogFragment dialog, int id) {
        // Searches the dialog's window, not the activity, and gives null when the layout has no
        // view with that id, as the AddSourceDialog test relies on.
        return dialog.getDialog().findViewById(id);
    }

    @Test
    public void deviceEditInfoGivesNameAtCommentWithNoneForEmpty() {
        // The Device carries only an id and a serial. The name and comment the dialog returns come
        // from the constructor arguments.
        DeviceEditInfoDialog dialog = new DeviceEditInfoDialog(new Gson().fromJson("{\"id\":3,\"deviceSn\":\"SN3\"}", Device.class), "Fan 1", "hall");
        dialog.showDialog(mActivity);
        // The listener is set after showDialog and still receives results, as every test here
        // relies on.
        dialog.setOnDialogListener(mListener);
        idle();
        // The first click returns the untouched name and comment joined by '@'.
        view(dialog, R.id.dialogs_ok).performClick();
        ((EditText) view(dialog, R.id.dialogs_device_comment)).setText("");
        // With the comment emptied the result carries "none" in its place, so splitting on '@'
        // still gives two parts.
        view(dialog, R.id.dialogs_ok).performClick();
        assertEquals(Arrays.asList("Fan 1@hall", "Fan 1@none"), mResults);
    }

    @Test
    public void playDuringAndSpeedGiveValueAtLabel() {
        PlayDuringDialog during = new PlayDuringDialog(PlayDuringDialog.getDuringText(3));
        during.showDialog(mActivity);
        during.setOnDialogListener(mListener);
        idle();
        ListView list = view(during, R.id.dialogs_list);
        // getDuringText(3) preselects row 2, so the rows are not numbered by their value.
        assertEquals(2, list.getCheckedItemPosition());
        list.performItemClick(null, 4, 4);
        // Row 4 gives the value 10, and the result is the value, '@', then that value's label.
        assertEquals("10@" + PlayDuringDialog.getDuringText(10), mResults.get(0));

        // The index is the device's speed code: 0 normal, 1 slow, 2 fast, as the setting screens read it.
        SpeedDialogFragment speed = new SpeedDialogFragment(mActivity.getString(R.string.dl_speed_normal));
        speed.showDialog(mActivity);
        speed.setOnDialogListener(mListener);
        idle();
        list = view(speed, R.id.dialogs_list);
        // The normal label preselects row 0.
        assertEquals(0, list.getCheckedItemPosition());
        list.performItemClick(null, 1, 1);
        // Row 1 gives "1@" followed by the slow label.
        assertEquals("1@" + mActivity.getString(R.string.dl_speed_slow), mResults.get(1));
    }

    @Test
    public void timeSelectorGivesZeroPaddedHourAndMinute() {
        TimeSelectorDialog dialog = new TimeSelectorDialog();
        dialog.showDialog(mActivity);
        dialog.setOnDialogListener(mListener);
        idle();
        ((NumberPicker) view(dialog, R.id.dialogs_hour)).setValue(8);
        ((NumberPicker) view(dialog, R.id.dialogs_minute)).setValue(5);
        view(dialog, R.id.dialogs_ok).performClick();
        // Hour 8 and minute 5 come back padded to two digits and joined by ':'.
        assertEquals("08:05", mResults.get(0));
    }

    @Test
    public void editDialogGivesTextAndStaysOpenUntilCallerDismisses() {
        // The third argument is the initial text, since appending " 2" to the field yields "clip
        // 2".
        EditDialog dialog = new EditDialog("Rename", "", "clip", "Cancel", "OK");
        dialog.showDialog(mActivity);
        dialog.setOnDialogListener(mListener);
        idle();
        ((EditText) view(dialog, R.id.dialogs_edit)).append(" 2");
        view(dialog, R.id.dialogs_ok).performClick();
        idle();
        assertEquals("clip 2", mResults.get(0));
        // The dialog is still showing after OK and the idle, so the caller must dismiss it itself.
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void addSourceGivesTheOptionIndexOfItsLayout() {
        // The layout passed in decides which option views exist; this one has no option 1.
        AddSourceDialog dialog = new AddSourceDialog(R.layout.add_material_in_list_view);
        dialog.showDialog(mActivity);
        dialog.setOnDialogListener(mListener);
        idle();
        assertNull(view(dialog, R.id.dialogs_option_1));
        view(dialog, R.id.dialogs_option_2).performClick();
        view(dialog, R.id.dialogs_cancel).performClick();
        // An option click passes its number as an Integer, not a String. The cancel button reaches
        // cancel().
        assertEquals(Arrays.<Object>asList(2, "cancel"), mResults);
    }

    @Test
    public void joinPackageGivesThePackageOrANewNameAndCloses() {
        List<MaterialPmList> packages = Arrays.asList(new Gson().fromJson("{\"id\":7,\"name\":\"Hall\"}", MaterialPmList.class));
        JoinMaterialPackageDialog dialog = new JoinMaterialPackageDialog(packages);
        dialog.showDialog(mActivity);
        dialog.setOnDialogListener(mListener);
        idle();
        ((ListView) view(dialog, R.id.dialogs_list)).performItemClick(null, 0, 0);
        idle();
        // assertSame shows that the very list element is handed back to the caller.
        assertSame(packages.get(0), mResults.get(0));
        // Picking from the list also closes the dialog: after idling, the fragment is no longer
        // added.
        assertFalse(dialog.isAdded());

        // A new instance is needed because the first one has been removed.
        dialog = new JoinMaterialPackageDialog(packages);
        dialog.showDialog(mActivity);
        dialog.setOnDialogListener(mListener);
        idle();
        ((EditText) view(dialog, R.id.dialogs_edit)).setText("Lobby");
        view(dialog, R.id.dialogs_ok).performClick();
        // A typed name comes back as a plain String, so the caller can tell a new name from a
        // picked package by the result's type.
        assertEquals("Lobby", mResults.get(1));
    }

    @Test
    public void tipsListenerSetAfterShowGetsTheButtons() {
        TipsDialogFragment dialog = new TipsDialogFragment("Delete?", "No", "Yes");
        dialog.showDialog(mActivity);
        final List<String> calls = new ArrayList<>();
        // The listener is set after showDialog but before idling, that is, before the views exist,
        // and the buttons still reach it.
        dialog.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
            @Override
            public void onCancel() {
                calls.add("cancel");
            }

            @Override
            public void onOk() {
                calls.add("ok");
            }
        });
        idle();
        view(dialog, R.id.dialogs_cancel).performClick();
        view(dialog, R.id.dialogs_ok).performClick();
        assertEquals(Arrays.asList("cancel", "ok"), calls);

        // This constructor, with one button label and true, hides the cancel button.
        TipsDialogFragment single = new TipsDialogFragment("Timed out", "OK", true);
        single.showDialog(mActivity);
        idle();
        assertEquals(View.GONE, view(single, R.id.dialogs_cancel).getVisibility());
    }

    @Test
    public void areaNumberGivesTheRegionWithItsShortcutAndCloses() {
        AreaNumberDialogFragment dialog = new AreaNumberDialogFragment();
        dialog.showDialog(mActivity);
        final List<PhoneRegionInfo> picked = new ArrayList<>();
        dialog.setOnDialogListener(picked::add);
        idle();
        ((ListView) view(dialog, R.id.dialogs_list)).performItemClick(null, 0, 0);
        idle();
        // Row 0 is the region with shortcut "CN" and number "86". The whole PhoneRegionInfo is
        // handed over.
        assertEquals("CN", picked.get(0).shortcut);
        assertEquals("86", picked.get(0).num);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void rightDialogViewsAreBoundWhenTheConstructorReturns() {
        // The subclass sets its layout in onCreate. A view is found straight after the constructor
        // with no show, so onCreate has already run by then.
        RightDialogBase dialog = new RightDialogBase(mActivity) {
            @Override
            protected void onCreate() {
                setContentView(R.layout.dialog_list);
            }
        };
        ListView list = dialog.findViewById(R.id.dialogs_list);
        assertTrue(list != null);
    }
}
