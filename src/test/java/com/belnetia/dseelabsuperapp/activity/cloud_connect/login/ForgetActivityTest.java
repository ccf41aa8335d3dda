/*
 * Drives the forgotten-password flow end to end under Robolectric against CloudServer and
 * AccountApi. reset walks from the login screen's link to the code screen, borrows
 * RegistActivityTest.requestCode to fetch the code AccountApi issued, sets a new password and
 * returns the LoginActivity started afterwards. signIn then reports whether a sign-in reaches
 * HomeActivity. Each test adds a user with a phone number or mail address, resets that user's
 * password, and checks that the old password is refused and the new one accepted.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.activity.HomeActivity;
import com.belnetia.dseelabsuperapp.widget.CustomEditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.AccountApi;
import standin.CloudServer;

/** Resetting a forgotten password with a code sent to the account's phone or mail. */
@RunWith(RobolectricTestRunner.class)
public class ForgetActivityTest {

    /**
     * Runs once for the class, before any test, so every reset below has the server to send codes
     * and store the new password.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        CloudServer.start();
    }

    /** From the login screen's link (toggled to mail when asked) through the new password, back at login. */
    private static LoginActivity reset(String account, boolean byMail, String newPassword) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgetTv).performClick();
        // The screen started by the link is taken from the login screen's queue of started
        // intents.
        ForgetActivity forget = (ForgetActivity) TestUi.next(login);
        if (byMail) {
            forget.findViewById(R.id.emailRegister).performClick();
            // Switching to mail starts a fresh ForgetActivity, so the reference is replaced and
            // the code is requested from the mail screen.
            forget = (ForgetActivity) TestUi.next(forget);
        }
        // requestCode fills the account into the phoneNumble field, taps getCode and types the
        // issued code, so this screen must use the same view ids as the register screen.
        RegistActivityTest.requestCode(forget, account);
        forget.findViewById(R.id.loginBtn).performClick();
        ForgetSetPswActivity set = (ForgetSetPswActivity) TestUi.next(forget);
        ((CustomEditText) set.findViewById(R.id.pswEdit1)).setText(newPassword);
        ((CustomEditText) set.findViewById(R.id.pswEdit2)).setText(newPassword + "x");
        // The second password deliberately differs by one trailing "x", so this click must only
        // show the mismatch toast and leave the screen open.
        set.findViewById(R.id.registerBtn).performClick();
        assertEquals(set.getString(R.string.dl_password_not_equal), ShadowToast.getTextOfLatestToast());
        ((CustomEditText) set.findViewById(R.id.pswEdit2)).setText(newPassword);
        set.findViewById(R.id.registerBtn).performClick();
        // The password screen finishes only once the new password is accepted, and only then is
        // the login screen it starts read.
        assertTrue(TestUi.until(set::isFinishing));
        return (LoginActivity) TestUi.next(set);
    }

    /** Signs in on the login screen; true when it goes home. */
    private static boolean signIn(LoginActivity login, String name, String password) {
        // Clearing toasts first keeps a toast left by an earlier call from ending the wait at once
        // or being read as this call's outcome.
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.phoneNumble)).setText(name);
        ((CustomEditText) login.findViewById(R.id.phoneCode)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
        // The wait's result is ignored because either outcome ends it: success starts an activity,
        // while failure only shows a toast.
        TestUi.until(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        // The intent is peeked before it is taken, so a failed sign-in yields false instead of a
        // null dereference.
        return shadowOf(login).peekNextStartedActivity() != null
                && HomeActivity.class.getName().equals(shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resetByPhone() {
        AccountApi.addUser("forgetphone", "oldpass1").mobile = "5550202";
        LoginActivity login = reset("5550202", false, "newpass1");
        // After a reset, the login screen opens with the password field empty.
        assertEquals("", ((CustomEditText) login.findViewById(R.id.phoneCode)).getText());
        // The old password must now be refused, with the invalid name or password toast.
        assertTrue(!signIn(login, "forgetphone", "oldpass1"));
        assertEquals(login.getString(R.string.dl_name_or_password_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(signIn(login, "forgetphone", "newpass1"));
    }

    @Test
    public void resetByMail() {
        // The user has only a mail address set, so the reset can find the account only through
        // that address.
        AccountApi.addUser("forgetmail", "oldpass2").email = "forget@example.org";
        LoginActivity login = reset("forget@example.org", true, "newpass2");
        assertTrue(!signIn(login, "forgetmail", "oldpass2"));
        assertTrue(signIn(login, "forgetmail", "newpass2"));
    }
}
