package com.belnetia.dseelabsuperapp.activity.cloud_connect.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.HomeActivity;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.utils.SPUtil;
import com.belnetia.dseelabsuperapp.widget.CustomEditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.AccountApi;
import standin.CloudServer;

/**
 * The login job against the cloud stand-in: a registered user gets a token and the home screen,
 * a wrong password is refused; the language choice reopens the login screen in that language.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        CloudServer.start();
        AccountApi.addUser("loginuser", "secret99");
    }

    private static LoginActivity login(String user, String password) throws InterruptedException {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.phoneNumble)).setText(user);
        ((CustomEditText) activity.findViewById(R.id.phoneCode)).setText(password);
        activity.findViewById(R.id.loginBtn).performClick();
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null
                && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return activity;
    }

    @Test
    public void registeredUserLogsInAndGoesHome() throws Exception {
        LoginActivity activity = login("loginuser", "secret99");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        String token = SPUtil.getInstance().getString("token_key", "");
        assertEquals("loginuser", CloudServer.TOKENS.get(token));
        assertEquals("Bearer " + token, HttpManager2.getInstance().getToken());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        LoginActivity activity = login("loginuser", "nope");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.dl_name_or_password_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals("", SPUtil.getInstance().getString("token_key", ""));
    }

    @Test
    public void chineseReopensLoginInChinese() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.chineseTv).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        LoginActivity reopened = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals("登录", reopened.getString(R.string.dl_login));
    }
}
