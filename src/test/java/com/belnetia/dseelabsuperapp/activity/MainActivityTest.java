/*
 * Robolectric tests of the splash. Each saves a token, builds MainActivity and advances the main
 * looper past the fade. It then checks that the splash finishes and which screen, if any, it
 * started.
 */
package com.belnetia.dseelabsuperapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.belnetia.dseelabsuperapp.activity.cloud_connect.login.LoginActivity;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.utils.PermissionUtils;
import com.belnetia.dseelabsuperapp.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The splash: once its fade ends it opens the login screen, or the home screen when a token is saved; over an existing task it only closes. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static Intent splash(String savedToken) {
        Application app = RuntimeEnvironment.getApplication();
        // Granting the start-up permissions first keeps the splash from asking for them, so it
        // goes straight to its timed exit.
        shadowOf(app).grantPermissions(PermissionUtils.INIT_PERMISSION);
        SPUtil.init(app);
        SPUtil.getInstance().putString("token_key", savedToken);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 2100 ms of looper time lets the fade and the step after it run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void withoutTokenGoesToLogin() {
        assertEquals(LoginActivity.class.getName(), splash("").getComponent().getClassName());
    }

    @Test
    public void withSavedTokenGoesHomeWithIt() {
        assertEquals(HomeActivity.class.getName(), splash("saved-token").getComponent().getClassName());
        // The splash also hands the saved token to HttpManager2, which returns it prefixed with
        // "Bearer ".
        assertEquals("Bearer saved-token", HttpManager2.getInstance().getToken());
    }

    @Test
    public void launcherStartOverAnExistingTaskOpensNothing() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionUtils.INIT_PERMISSION);
        SPUtil.init(app);
        SPUtil.getInstance().putString("token_key", "saved-token");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Set on the instance before setup runs its lifecycle, so the splash sees a task that is
        // not its own root from the start.
        shadowOf(controller.get()).setIsTaskRoot(false);
        MainActivity activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
