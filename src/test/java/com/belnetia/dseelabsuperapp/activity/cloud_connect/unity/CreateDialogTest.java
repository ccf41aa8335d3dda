/*
 * Exercises the create dialog opened from the home screen's bottom bar through two helpers.
 * choose() opens the dialog and taps one option. confirm() waits for the tips dialog fragment,
 * returns its message and accepts it. The test sets a current mode first, so each choice is a
 * switch away from another mode and must be confirmed. It then checks which screen starts and
 * which mode, type and style UnityPresentHelper holds. Other test classes reuse confirm() for the
 * same tips dialog.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.activity.HomeActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.dialogs.CreateDialog;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.help.UnityPresentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The home screen's create tab: by template opens the picker, free opens the maker; leaving another mode asks first. */
@RunWith(RobolectricTestRunner.class)
public class CreateDialogTest {

    /**
     * The create tab is found by its view tag 2 in the bottom bar. The dialog must be the latest
     * one shown, and still showing, before an option is tapped.
     */
    private static void choose(HomeActivity home, int choice) {
        home.findViewById(R.id.bottomLayout).findViewWithTag(2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CreateDialog && dialog.isShowing());
        dialog.findViewById(choice).performClick();
        TestUi.until(() -> true);
    }

    /** the tips dialog's text, after which its OK is clicked */
    static String confirm(FragmentActivity activity) {
        // Waits until the fragment both exists and has a view, because a fragment can be added
        // before its view is created and reading the text earlier would throw.
        FragmentManager fm = activity.getSupportFragmentManager();
        assertTrue(TestUi.until(() -> fm.findFragmentByTag("TipsDialogFragment") != null
                && fm.findFragmentByTag("TipsDialogFragment").getView() != null));
        View tips = fm.findFragmentByTag("TipsDialogFragment").getView();
        String text = ((TextView) tips.findViewById(R.id.dialogs_msg)).getText().toString();
        tips.findViewById(R.id.dialogs_ok).performClick();
        // Waits for the dialog to be gone so that a following confirm() does not find this same
        // one again.
        TestUi.until(() -> fm.findFragmentByTag("TipsDialogFragment") == null);
        return text;
    }

    @Test
    public void freeThenTemplateAskingBeforeEachSwitch() throws Exception {
        TestUi.signIn("unity_create");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Starting in 3dTool mode makes the free choice a switch that must be confirmed. Each tips
        // text names the mode being left: first the tool mode, then free.
        UnityPresentHelper.getInstance().setCurrentUnityData("3dTool", -1, "");

        choose(home, R.id.freeCreateLayout);
        assertTrue(confirm(home).contains(home.getString(R.string.dl_unity_mode_name_tool)));
        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("free", UnityPresentHelper.getInstance().getCurrentMode());
        // Free creation leaves style 0. The template choice below sets type 4 and style 1 and
        // opens the material picker instead of the maker.
        assertEquals(0, UnityPresentHelper.getInstance().getCurrentStyle());

        choose(home, R.id.createByModel);
        assertTrue(confirm(home).contains(home.getString(R.string.dl_unity_mode_name_free)));
        assertEquals(SelectorMaterialActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("template", UnityPresentHelper.getInstance().getCurrentMode());
        assertEquals(4, UnityPresentHelper.getInstance().getCurrentType());
        assertEquals(1, UnityPresentHelper.getInstance().getCurrentStyle());
    }
}
