/*
 * Registers new accounts under Robolectric by phone and by mail, starting from LoginActivity's
 * register link. Codes are sent through CloudServer and read back from AccountApi.CODES.
 * requestCode is shared with the forgotten-password tests and covers the code step. finish covers
 * the agreement check, the name and password screen, and the first sign-in, and each test then
 * checks the account record AccountApi kept. A further test follows the agreement link into its
 * WebView.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.utils.SPUtil;
import com.belnetia.dseelabsuperapp.activity.HomeActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.mine.setting.UserProtocalActivity;
import com.belnetia.dseelabsuperapp.dialog.AreaNumberDialogFragment;
import com.belnetia.dseelabsuperapp.widget.CustomEditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.AccountApi;
import standin.AndroidKeyStore;
import standin.CloudServer;

/** Registering by phone or mail from the login screen, and reading the agreement on the way. */
@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {

    /**
     * The key store is needed because a successful registration saves the encrypted password; the
     * tests assert this later.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        CloudServer.start();
        AndroidKeyStore.install();
    }

    /** The login screen, its register link followed. */
    private static RegistActivity openRegister() {
        // A fresh login screen is built for each call, and the register screen is the activity its
        // link started.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.registTv).performClick();
        return (RegistActivity) TestUi.next(login);
    }

    /** Gets a code for the account, ticks the agreement and goes on to the name and password screen. */
    static String requestCode(android.app.Activity screen, String account) {
        ((CustomEditText) screen.findViewById(R.id.phoneNumble)).setText(account);
        // Asks the server to send a code to whatever account was typed, either a phone number or a
        // mail address.
        screen.findViewById(R.id.getCode).performClick();
        // Both must hold: the server has stored a code for this account, and the screen has shown
        // its toast. Only then can the toast text be checked as the send-success message.
        assertTrue(TestUi.until(() -> AccountApi.CODES.containsKey(account)
                && ShadowToast.getTextOfLatestToast() != null));
        assertEquals(screen.getString(R.string.dl_send_success), ShadowToast.getTextOfLatestToast());
        // The code is read from the server's own record, exactly as it was sent.
        String code = AccountApi.CODES.get(account);
        ((EditText) screen.findViewById(R.id.phoneCode)).setText(code);
        // The code is returned for callers that want it; the callers shown here ignore it.
        return code;
    }

    /** Fills the name and password screen, registers and checks the user is back at login, able to sign in. */
    private static void finish(RegistActivity regist, String name) {
        // The first tap is made with the agreement unticked and must only show the toast asking
        // for it to be ticked.
        regist.findViewById(R.id.loginBtn).performClick();
        assertEquals(regist.getString(R.string.dl_belnetia_protocal_check), ShadowToast.getTextOfLatestToast());
        ((CheckBox) regist.findViewById(R.id.protocalCheckbox)).setChecked(true);
        regist.findViewById(R.id.loginBtn).performClick();
        // With the agreement ticked, the same button moves on to the name and password screen.
        RegisterDetailActivity detail = (RegisterDetailActivity) TestUi.next(regist);
        ((EditText) detail.findViewById(R.id.userNameEdit)).setText(name);
        ((CustomEditText) detail.findViewById(R.id.pswEdit1)).setText("pass 123");
        ((CustomEditText) detail.findViewById(R.id.pswEdit2)).setText("pass 123");
        // "pass 123" contains a space, which must be refused with the invalid password format
        // toast.
        detail.findViewById(R.id.registerBtn).performClick();
        assertEquals(detail.getString(R.string.dl_password_format_invalid), ShadowToast.getTextOfLatestToast());
        ((CustomEditText) detail.findViewById(R.id.pswEdit1)).setText("pass123");
        ((CustomEditText) detail.findViewById(R.id.pswEdit2)).setText("pass123");
        detail.findViewById(R.id.registerBtn).performClick();
        // The detail screen finishes only after the server accepted the registration, and the
        // login screen it started is read after that.
        assertTrue(TestUi.until(detail::isFinishing));
        LoginActivity login = (LoginActivity) TestUi.next(detail);
        // The register screen is also closed, so back navigation does not return to it.
        assertTrue(regist.isFinishing());
        assertFalse(SPUtil.getInstance().getString("sp_psw_key", "").contains("pass123"));
        // The new name is prefilled, and the saved password too, since the click below signs in
        // without typing anything.
        assertEquals(name, ((EditText) login.findViewById(R.id.phoneNumble)).getText().toString());
        login.findViewById(R.id.loginBtn).performClick();
        assertTrue(TestUi.until(() -> shadowOf(login).peekNextStartedActivity() != null));
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerByPhoneWithPickedRegion() {
        RegistActivity regist = openRegister();
        // The region picker is a dialog fragment, so the looper is idled before it is looked up by
        // tag.
        regist.findViewById(R.id.areaTv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AreaNumberDialogFragment areas = (AreaNumberDialogFragment) regist.getSupportFragmentManager().findFragmentByTag("AreaNumberDialogFragment");
        // The item at position 1 sets the area code text to "1", and the server records that
        // account's region as US.
        shadowOf((ListView) areas.getDialog().findViewById(R.id.dialogs_list)).performItemClick(1);
        assertEquals("1", ((TextView) regist.findViewById(R.id.areaTv)).getText().toString());
        requestCode(regist, "5550101");
        // After a code is sent, the button shows a countdown from 0 to 69 followed by " s" and
        // stays disabled.
        assertTrue(((TextView) regist.findViewById(R.id.getCode)).getText().toString().matches("[1-6]?[0-9] s"));
        assertFalse(regist.findViewById(R.id.getCode).isEnabled());
        finish(regist, "regphone1");
        AccountApi.User user = AccountApi.USERS.get("regphone1");
        assertEquals("5550101", user.mobile);
        assertEquals("US", user.region);
    }

    @Test
    public void registerByMail() {
        RegistActivity phone = openRegister();
        // The mail toggle starts a second RegistActivity whose toggle now offers registration by
        // phone.
        phone.findViewById(R.id.emailRegister).performClick();
        RegistActivity regist = (RegistActivity) TestUi.next(phone);
        assertEquals(regist.getString(R.string.dl_register_by_phone), ((TextView) regist.findViewById(R.id.emailRegister)).getText().toString());
        requestCode(regist, "regmail@example.org");
        finish(regist, "regmail1");
        assertEquals("regmail@example.org", AccountApi.USERS.get("regmail1").email);
    }

    @Test
    public void agreementOpensInWebView() {
        RegistActivity regist = openRegister();
        regist.findViewById(R.id.protocalText).performClick();
        // The intent is peeked, not taken, so TestUi.next can still start the agreement screen
        // from it.
        Intent intent = shadowOf(regist).peekNextStartedActivity();
        UserProtocalActivity protocol = (UserProtocalActivity) TestUi.next(regist);
        assertEquals(regist.getString(R.string.dl_user_agreement),
                ((TextView) protocol.findViewById(R.id.widget_title_text)).getText().toString());
        // The WebView is the first child of the webView container, not the container itself.
        ShadowWebView web = shadowOf((android.webkit.WebView) ((android.view.ViewGroup) protocol.findViewById(R.id.webView)).getChildAt(0));
        // The loaded address is the url extra with the language parameter appended.
        assertEquals(intent.getStringExtra("url") + "?language=英文", web.getLastLoadedUrl());
    }
}
