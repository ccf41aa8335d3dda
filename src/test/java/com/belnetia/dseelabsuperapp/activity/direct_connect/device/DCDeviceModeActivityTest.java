/*
 * The mode choice screen needs the location permissions for both AP and STA. Without them, AP
 * first requests them. Once they are granted, it opens DCApConnectActivity with type 1 and
 * finishes itself. With them already granted, STA opens DCStaSearchActivity straight away.
 */
package com.belnetia.dseelabsuperapp.activity.direct_connect.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.utils.PermissionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Choosing AP or STA, asking for the location permission first. */
@RunWith(RobolectricTestRunner.class)
public class DCDeviceModeActivityTest {

    @Test
    public void apAsksForLocationThenOpensTheApGuide() {
        DCDeviceModeActivity activity = Robolectric.buildActivity(DCDeviceModeActivity.class).setup().get();
        activity.findViewById(R.id.apBtn).performClick();
        // The AP click requests exactly PermissionUtils.LOCATION_PERMISSIONS.
        assertArrayEquals(PermissionUtils.LOCATION_PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // The grant is recorded on the application as well as being passed in the result below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.LOCATION_PERMISSIONS);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // The result is delivered with request code 0, and all granted; it opens the AP guide.
        activity.onRequestPermissionsResult(0, PermissionUtils.LOCATION_PERMISSIONS, granted);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DCApConnectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("type", 0));
        // The mode screen finishes once it has handed over to the AP guide.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void staWithThePermissionOpensTheSearch() {
        // Granted before the screen is built, so the STA click goes straight to the search without
        // a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.LOCATION_PERMISSIONS);
        DCDeviceModeActivity activity = Robolectric.buildActivity(DCDeviceModeActivity.class).setup().get();
        activity.findViewById(R.id.staBtn).performClick();
        assertEquals(DCStaSearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
