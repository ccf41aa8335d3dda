/*
 * Walks the account security flows that start from SettingsActivity. It covers a password changed
 * with the old one or with a code sent to the phone or mail, and a phone or mail replaced by a
 * newly bound one. Each flow is a chain of screens taken in turn with TestUi.next, and the helpers
 * each complete one screen and check where it leads. Codes are read from AccountApi.CODES, keyed
 * by the phone or mail they went to, and results are read from AccountApi.USERS.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.activity.HomeActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.login.LoginActivity;
import com.belnetia.dseelabsuperapp.manager.InitManager;
import com.belnetia.dseelabsuperapp.widget.UserItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.AccountApi;
import standin.CloudServer;

/** Account security from the settings screen: a new password by the old one or by a code, another phone or mail bound. */
@RunWith(RobolectricTestRunner.class)
public class SafeActivityTest {

    /** The account security screen of a signed-in user with this phone and mail, once it has read the profile. */
    private static SafeActivity safe(String name, String phone, String mail) throws Exception {
        AccountApi.User user = TestUi.signIn(name);
        user.mobile = phone;
        user.email = mail;
        // InitManager.init is run before the settings screen is built.
        InitManager.getmInstance().init(RuntimeEnvironment.getApplication());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.accountSafe).performClick();
        SafeActivity safe = (SafeActivity) TestUi.next(settings);
        UserItem phoneRow = safe.findViewById(R.id.phoneView);
        // The phone row showing the phone proves the profile has been read, which the flows below
        // rely on.
        assertTrue(TestUi.until(() -> phone.equals(phoneRow.getContent())));
        return safe;
    }

    /** Taps the title's right-hand button (next / done). */
    private static void done(Activity screen) {
        screen.findViewById(R.id.widget_title_right).performClick();
    }

    /** On the verify screen (its account filled from the profile): gets the code sent there, enters it and goes on. */
    private static Activity verify(VertifyDetailActivity detail, String account) {
        EditText name = detail.findViewById(R.id.vertifyName);
        // The account field is filled from the profile, so it is awaited before a code is asked
        // for.
        assertTrue(TestUi.until(() -> account.equals(name.getText().toString())));
        sendAndEnterCode(detail, account);
        return TestUi.next(detail);
    }

    private static void sendAndEnterCode(Activity screen, String account) {
        // Clears earlier toasts, so the check below can only see this screen's send toast.
        ShadowToast.reset();
        screen.findViewById(R.id.tipsText).performClick();
        // on once the app has the answer too, so that its "sent" comes before the next step's toast
        assertTrue(TestUi.until(() -> AccountApi.CODES.containsKey(account)
                && screen.getString(R.string.dl_send_success).equals(ShadowToast.getTextOfLatestToast())));
        ((EditText) screen.findViewById(R.id.vertifyCode)).setText(AccountApi.CODES.get(account));
        done(screen);
    }

    /** Binds the new phone or mail on the bind screen; the user is sent home. */
    private static void bind(BindAccountActivity bind, String account) {
        ((EditText) bind.findViewById(R.id.vertifyName)).setText(account);
        sendAndEnterCode(bind, account);
        // The move home comes after the bind reply, so it is awaited.
        assertTrue(TestUi.until(() -> shadowOf(bind).peekNextStartedActivity() != null));
        assertEquals(HomeActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
        assertEquals(bind.getString(R.string.dl_add_success), ShadowToast.getTextOfLatestToast());
    }

    /** Enters the new password (twice, and the old one when asked), and checks the user is sent to sign in with it. */
    private static void newPassword(Activity edit, String old, String password, String name) {
        ((EditText) edit.findViewById(R.id.pswEdit0)).setText(old);
        ((EditText) edit.findViewById(R.id.pswEdit1)).setText(password);
        ((EditText) edit.findViewById(R.id.pswEdit2)).setText(password);
        done(edit);
        // A successful change closes the screen, shows the modify toast, sends the user to
        // LoginActivity and stores the new password.
        assertTrue(TestUi.until(edit::isFinishing));
        assertEquals(edit.getString(R.string.dl_modify_success), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        assertEquals(password, AccountApi.USERS.get(name).password);
    }

    @Test
    public void changePasswordWithTheOldOne() throws Exception {
        // A user with no mail, using the old-password way.
        SafeActivity safe = safe("safeold", "5550301", null);
        safe.findViewById(R.id.loginPswView).performClick();
        VertifyIDActivity way = (VertifyIDActivity) TestUi.next(safe);
        way.findViewById(R.id.pswVertifyView).performClick();
        newPassword(TestUi.next(way), "safeold_psw", "newpass3", "safeold");
    }

    @Test
    public void changePasswordWithCodeByPhone() throws Exception {
        SafeActivity safe = safe("safephone", "5550302", "safephone@example.org");
        safe.findViewById(R.id.loginPswView).performClick();
        VertifyIDActivity way = (VertifyIDActivity) TestUi.next(safe);
        way.findViewById(R.id.phoneVertifyView).performClick();
        // A code route needs no old password, so pswEdit0 gets an empty string.
        newPassword(verify((VertifyDetailActivity) TestUi.next(way), "5550302"), "", "newpass4", "safephone");
    }

    @Test
    public void changePasswordWithCodeByMail() throws Exception {
        SafeActivity safe = safe("safemail", "5550303", "safemail@example.org");
        safe.findViewById(R.id.loginPswView).performClick();
        VertifyIDActivity way = (VertifyIDActivity) TestUi.next(safe);
        way.findViewById(R.id.emailVertifyView).performClick();
        newPassword(verify((VertifyDetailActivity) TestUi.next(way), "safemail@example.org"), "", "newpass5", "safemail");
    }

    @Test
    public void changePhoneThenBindMail() throws Exception {
        SafeActivity safe = safe("safebind", "5550304", null);
        safe.findViewById(R.id.phoneView).performClick();
        // The phone change is verified by a code sent to the current phone, and the new phone is
        // then bound with a code of its own.
        bind((BindAccountActivity) verify((VertifyDetailActivity) TestUi.next(safe), "5550304"), "5550305");
        assertEquals("5550305", AccountApi.USERS.get("safebind").mobile);

        // A second user with a phone and no mail; the mail row is verified through the phone as
        // well.
        safe = safe("safebind2", "5550306", null);
        safe.findViewById(R.id.emailView).performClick();
        bind((BindAccountActivity) verify((VertifyDetailActivity) TestUi.next(safe), "5550306"), "safebind@example.org");
        assertEquals("safebind@example.org", AccountApi.USERS.get("safebind2").email);
    }

    @Test
    public void passwordRowWaitsForTheProfile() throws Exception {
        TestUi.signIn("safe-noprofile");
        // The tokens are taken away before the screen opens, so its profile request fails. They
        // are put back only after the screen has settled.
        java.util.Map<String, String> saved = TestUi.expireTokens();
        SafeActivity safe = Robolectric.buildActivity(SafeActivity.class).setup().get();
        TestUi.settle();
        CloudServer.TOKENS.putAll(saved);
        safe.findViewById(R.id.loginPswView).performClick();
        // With no profile read, tapping the password row starts no screen.
        assertNull(shadowOf(safe).getNextStartedActivity());
    }
}
