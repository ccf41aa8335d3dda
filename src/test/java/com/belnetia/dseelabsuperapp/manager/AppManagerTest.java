/*
 * Checks two pieces of app-wide static state. One is AppManager's activity stack, where
 * backHomeActivity finishes only the activities registered after the HomeActivity. The other is
 * the About screen's update check, which asks CloudServer for the latest version held in
 * AccountApi's static fields. The update tests click the check view and pump the main looper until
 * either a toast appears, meaning already latest, or the tips dialog does. That dialog offers a
 * download that opens the URL in a view intent. Static values are reset after use because they
 * outlive each test.
 */
package com.belnetia.dseelabsuperapp.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.HomeActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.mine.setting.AboutActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.AccountApi;
import standin.CloudServer;

/**
 * The activity stack's way back home, and the update check of the About screen against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    /**
     * CloudServer is started once for the whole class.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        CloudServer.start();
    }

    @Test
    public void backHomeClosesOnlyTheScreensAboveHome() {
        // The activities are only built, never created; registering them with addActivity is
        // enough for backHomeActivity.
        Activity below = Robolectric.buildActivity(Activity.class).get();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).get();
        Activity above1 = Robolectric.buildActivity(Activity.class).get();
        Activity above2 = Robolectric.buildActivity(Activity.class).get();
        // The order of addActivity calls sets the stack order: one screen below home and two above
        // it.
        for (Activity a : new Activity[]{below, home, above1, above2}) AppManager.addActivity(a);
        AppManager.backHomeActivity();
        assertTrue(above1.isFinishing() && above2.isFinishing());
        assertFalse(home.isFinishing() || below.isFinishing());
        // removeAll empties the static stack so later tests do not see these activities.
        AppManager.removeAll();
    }

    private static AboutActivity checkUpdate() throws InterruptedException {
        // setup() creates and resumes the screen so its views and fragment manager are ready for
        // the click.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.checkUpdateView).performClick();
        // The loop runs at most 500 rounds of 10 ms, about 5 s. It stops on either outcome, so
        // both update tests can share it.
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null
                && about.getSupportFragmentManager().findFragmentByTag("TipsDialogFragment") == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return about;
    }

    @Test
    public void updateCheckTellsWhenLatest() throws Exception {
        // With latest version 0 the check reports nothing newer and shows the "latest version"
        // toast.
        AccountApi.LATEST_VERSION = 0;
        AboutActivity about = checkUpdate();
        assertEquals(about.getString(R.string.dl_latest_version), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateCheckOffersNewerVersionDownload() throws Exception {
        // Version 3 is treated as newer, as the dialog it brings up shows, and the comment becomes
        // its message.
        AccountApi.LATEST_VERSION = 3;
        AccountApi.LATEST_COMMENT = "Faster uploads";
        AccountApi.LATEST_URL = "http://homepage.example/app.apk";
        try {
            AboutActivity about = checkUpdate();
            DialogFragment dialog = (DialogFragment) about.getSupportFragmentManager().findFragmentByTag("TipsDialogFragment");
            assertNotNull(dialog);
            assertEquals("Faster uploads", ((TextView) dialog.getView().findViewById(R.id.dialogs_msg)).getText().toString());
            dialog.getView().findViewById(R.id.dialogs_ok).performClick();
            // Pressing OK starts an ACTION_VIEW intent whose data is the download URL.
            Intent view = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("http://homepage.example/app.apk", view.getDataString());
        } finally {
            // Restored in finally so a failed assertion does not leave the newer version for the
            // other update test.
            AccountApi.LATEST_VERSION = 0;
        }
    }
}
