/*
 * Opens the home screen's mine tab for a signed-in user and checks the profile data and the
 * navigation it offers. TestUi.signIn and StoreApi set up the user's nickname and coin balance on
 * the server side. The test then waits until the tab shows both values. The camera permission is
 * granted once, before the loop of entries, because the recorder entry needs it. Each entry is
 * then tapped and checked against the activity it must start; three order entries must instead
 * show a notice that the function is not open and start nothing.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.activity.HomeActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.mine.setting.SettingsActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.UnityPlayerActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.help.UnityPresentHelper;
import com.belnetia.dseelabsuperapp.dialog.TipsDialogFragment;
import com.belnetia.dseelabsuperapp.utils.PermissionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AccountApi;
import standin.StoreApi;

/** The mine tab on the home screen: the user's name and coin balance, and where each entry leads. */
@RunWith(RobolectricTestRunner.class)
public class HomeMineFragmentTest {

    @Test
    public void showsNameAndBalanceAndOpensEachEntry() throws Exception {
        // Changing the returned record changes what the server reports, so the tab must show this
        // nickname.
        AccountApi.User user = TestUi.signIn("mine-tab");
        user.nickname = "Star Fan";
        // A credit of 12345 must be displayed as 123.45, so the balance is kept in hundredths.
        StoreApi.credit("mine-tab", 12345);
        UnityPresentHelper.getInstance().setCurrentUnityData("", -1, ""); // no 3D maker session open yet
        Application app = RuntimeEnvironment.getApplication();
        // The home screen is opened with the extra type 3; the loop below finds the mine tab among
        // the screen's fragments.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra("type", 3)).setup().get();
        View tab = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeMineFragment) tab = f.getView();
        }
        TextView name = tab.findViewById(R.id.nameTv), money = tab.findViewById(R.id.moneyTv);
        // Waits until the nickname and the balance text ending in 123.45 have both arrived from
        // the server.
        assertTrue(TestUi.until(() -> "Star Fan".contentEquals(name.getText()) && money.getText().toString().endsWith("123.45")));

        // the recorder asks for the camera first, and opens once it is granted
        tab.findViewById(R.id.shootToolsView).performClick();
        // The recorder asks for the camera with request code 0 instead of opening; Robolectric
        // records the request as a started permission activity, which is taken here so it is not
        // mistaken for the next screen.
        assertEquals(0, shadowOf(home).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(PermissionUtils.CAMERA_PERMISSION);
        // The permission result is delivered by hand, because Robolectric does not answer the
        // request itself.
        home.onRequestPermissionsResult(0, PermissionUtils.CAMERA_PERMISSION, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(VideoRecorderActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Pairs each entry's view id with the activity it must start; the recorder entry opens
        // directly here, since the permission is now granted.
        Object[][] entries = {{R.id.mallOrderLayout, OrderStoreActivity.class}, {R.id.purchasedMaterialLayout, MineMaterialActivity.class},
                {R.id.mineDataLayout, MineDataActivity.class}, {R.id.topUpTv, RechargeActivity.class},
                {R.id.shootToolsView, VideoRecorderActivity.class}, {R.id.helper3dView, UnityPlayerActivity.class},
                {R.id.settingBtn, SettingsActivity.class}, {R.id.userFeedbackView, UserFeedBackActivity.class}};
        for (Object[] entry : entries) {
            tab.findViewById((int) entry[0]).performClick();
            assertEquals(((Class<?>) entry[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // These order entries show the notice that the function is not open instead of starting a
        // screen.
        for (int id : new int[]{R.id.creationOrderLayout, R.id.serverOrderLayout, R.id.expantionOrderLayout}) {
            tab.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            TipsDialogFragment tip = (TipsDialogFragment) home.getSupportFragmentManager().findFragmentByTag("TipsDialogFragment");
            assertEquals(home.getString(R.string.dialogs_function_not_open),
                    ((TextView) tip.getDialog().findViewById(R.id.dialogs_msg)).getText().toString());
            tip.getDialog().findViewById(R.id.dialogs_ok).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Closing the notice with OK must start nothing.
            assertEquals(null, shadowOf(home).getNextStartedActivity());
        }
    }
}
