/*
 * Checks sign-in, the saved session and the language and region choices on LoginActivity under
 * Robolectric, with CloudServer answering its requests. login fills the fields, taps the button
 * and polls the main looper until a toast or a started activity shows the outcome. The tests then
 * read what the app kept: the token in SPUtil and HttpManager2, the encrypted password, the chosen
 * language and the chosen host in Url. The class-level setup must run first, because the tests
 * rely on the server, the key store and the registered user being in place.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.activity.HomeActivity;
import com.belnetia.dseelabsuperapp.activity.MainActivity;
import com.belnetia.dseelabsuperapp.dialog.TipsDialogFragment;
import com.belnetia.dseelabsuperapp.manager.LanguageManager;
import com.belnetia.dseelabsuperapp.model.event.Event;
import com.belnetia.dseelabsuperapp.model.event.EventCode;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.Url;
import com.belnetia.dseelabsuperapp.utils.PermissionUtils;
import com.belnetia.dseelabsuperapp.utils.SPUtil;
import com.belnetia.dseelabsuperapp.widget.CustomEditText;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.AccountApi;
import standin.AndroidKeyStore;
import standin.CloudServer;

/**
 * Logging in against the cloud stand-in: a registered user gets a token and the home screen,
 * a wrong password is refused; the language choice reopens the login screen in that language.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Runs once for all tests: starts the server, installs the key store used to encrypt the saved
     * password, and registers the single user every sign-in test uses.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        CloudServer.start();
        AndroidKeyStore.install();
        AccountApi.addUser("loginuser", "secret99");
    }

    /**
     * Runs before every test, since Robolectric gives each test a fresh application whose granted
     * permissions are empty.
     */
    @Before
    public void allowStart() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.INIT_PERMISSION);
    }

    /**
     * Fills the name and password, taps login, then polls up to 500 times, 10 ms apart (about 5
     * s), until a toast appears or an activity is started. It returns the screen either way, so
     * the caller decides which outcome was expected.
     */
    private static LoginActivity login(String user, String password) throws InterruptedException {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.phoneNumble)).setText(user);
        ((CustomEditText) activity.findViewById(R.id.phoneCode)).setText(password);
        activity.findViewById(R.id.loginBtn).performClick();
        // The loop stops at the first toast, so a toast left from before the click would end it at
        // once.
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null
                && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            // Idling runs what has been posted to the main thread, such as the handling of the
            // server's reply, and the sleep lets the background request progress.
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
        // The saved token must be one the server issued for this user; CloudServer.TOKENS maps
        // each token to its user name.
        String token = SPUtil.getInstance().getString("token_key", "");
        assertEquals("loginuser", CloudServer.TOKENS.get(token));
        // HttpManager2 must hold the same token with the Bearer prefix, so later requests are
        // authorised without a new sign-in.
        assertEquals("Bearer " + token, HttpManager2.getInstance().getToken());
        // the next start skips the login, and the next visit to it finds the fields filled
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Moves the paused main looper's clock 2.1 s forward so that the splash screen's delayed
        // step runs and starts the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("loginuser", ((EditText) again.findViewById(R.id.phoneNumble)).getText().toString());
        // The saved password comes back decrypted into the field.
        assertEquals("secret99", ((CustomEditText) again.findViewById(R.id.phoneCode)).getText());
        // the password is kept encrypted, not as typed
        assertFalse(SPUtil.getInstance().getString("sp_psw_key", "").contains("secret99"));
    }

    @Test
    public void emptyPasswordIsRefused() throws Exception {
        // With an empty password, the login screen must show the input-password toast and start
        // nothing.
        LoginActivity activity = login("loginuser", "");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.dl_input_password), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        LoginActivity activity = login("loginuser", "nope");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.dl_name_or_password_invalid), ShadowToast.getTextOfLatestToast());
        // A refused sign-in saves no token, so token_key still reads as the empty default.
        assertEquals("", SPUtil.getInstance().getString("token_key", ""));
    }

    @Test
    public void chineseReopensLoginInChinese() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Choosing Chinese starts a new LoginActivity and finishes this one.
        activity.findViewById(R.id.chineseTv).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The reopened screen is built from the very intent the old one started.
        LoginActivity reopened = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // Both the resource and the button text must come out as the Chinese text.
        assertEquals("登录", reopened.getString(R.string.dl_login));
        assertEquals("登录", ((TextView) reopened.findViewById(R.id.loginBtn)).getText().toString());
        // a restart starts in the system's language (English here) and reads the saved choice afresh
        LanguageManager.getInstance().changeAppLanguage(RuntimeEnvironment.getApplication(), LanguageManager.LanguageEnum.English);
        // Only the saved key is set to Chinese while the app's language is English, so the new
        // screen's Chinese text must come from reading this key.
        SPUtil.getInstance().putString("sp_language_key", "Chinese");
        LoginActivity restarted = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("登录", ((TextView) restarted.findViewById(R.id.loginBtn)).getText().toString());
        // The selected language's label is drawn in word_blue.
        assertEquals(restarted.getResources().getColor(R.color.word_blue), ((TextView) restarted.findViewById(R.id.chineseTv)).getCurrentTextColor());
    }

    @Test
    public void areaChoiceClearsTokenRestartsAndUsesThatHost() {
        // SPUtil is initialised here because the test writes to it before any activity exists.
        SPUtil.init(RuntimeEnvironment.getApplication());
        // A stored token is planted so the test can check that changing the region clears it.
        SPUtil.getInstance().putString("token_key", "old-token");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.addrLayout).performClick();
        AreaActivity area = (AreaActivity) TestUi.next(login);
        // Picks the list item at position 1; the later assertions expect Singapore and the sg
        // host.
        shadowOf((ListView) area.findViewById(R.id.deviceListView)).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmation dialog is found by its tag only after the looper has idled, because the
        // fragment transaction runs on the main looper.
        TipsDialogFragment tips = (TipsDialogFragment) area.getSupportFragmentManager().findFragmentByTag("TipsDialogFragment");
        tips.getDialog().findViewById(R.id.dialogs_ok).performClick();
        // A default of null makes this pass only if the token was overwritten with "" and not
        // merely removed.
        assertEquals("", SPUtil.getInstance().getString("token_key", null));
        Intent restart = shadowOf(area).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Both the area picker and the login screen finish, and the app restarts from
        // MainActivity.
        assertTrue(area.isFinishing() && login.isFinishing());
        MainActivity splash = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        LoginActivity shown = (LoginActivity) TestUi.next(splash);
        assertEquals(shown.getString(R.string.dl_singapore), ((TextView) shown.findViewById(R.id.addrText)).getText().toString());
        // Url.BASE_USER_HOST_IP is static, so it still holds the host that the restart chose for
        // the picked region.
        assertEquals("http://sg.cloud-host.example/", Url.BASE_USER_HOST_IP);
        // Url's settings outlive the test: back to the default region for the other tests
        SPUtil.getInstance().putInt("sp_area_key", 0);
        Url.initHostIp(shown);
    }

    @Test
    public void areaEventIsSavedAsItsIndex() {
        SPUtil.init(RuntimeEnvironment.getApplication());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Posting the area event directly skips the picker; the label is saved as that region's
        // index, and the next login screen maps it back to the same label.
        EventBus.getDefault().post(new Event(EventCode.AREA_SELECTOR, login.getString(R.string.dl_europe)));
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(login.getString(R.string.dl_europe), TestUi.text(again, R.id.addrText));
        // The index is reset and Url re-read, for the same reason as in the previous test.
        SPUtil.getInstance().putInt("sp_area_key", 0);
        Url.initHostIp(again);
    }
}
