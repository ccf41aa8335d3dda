/*
 * Drives the settings screen under Robolectric from start to finish. Each test signs a user in and
 * builds SettingsActivity through open, then taps a row and answers the TipsDialogFragment through
 * confirm. It then checks the views, toasts, started intents and stored session that follow. The
 * cache test writes a file into the cache path before the screen is built, so the size row has
 * something to show. The about test raises AccountApi's static update fields and puts the version
 * back in a finally block, so later tests see no update on offer.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.Constant;
import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.login.LoginActivity;
import com.belnetia.dseelabsuperapp.dialog.TipsDialogFragment;
import com.belnetia.dseelabsuperapp.manager.InitManager;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.utils.SPUtil;
import com.belnetia.dseelabsuperapp.widget.UserItem;
import com.belnetia.dseelabsuperapp.widget.WebViewWrapper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.AccountApi;

/** Settings: the cache's size and clearing, the about screen with its update check and pages, logging out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Signs the user in before the activity is built, so the screen is created with that session
     * in place. setup() runs create, start and resume, so the returned screen already has its
     * views laid out and listeners attached.
     */
    private static SettingsActivity open(String user) throws Exception {
        TestUi.signIn(user);
        InitManager.getmInstance().init(RuntimeEnvironment.getApplication()); // as the home screen did
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** the confirm dialog's text, after its OK was tapped */
    private static String confirm(FragmentActivity activity) {
        // Idles first so the dialog fragment's pending commit has run; before that,
        // findFragmentByTag would not find it.
        shadowOf(Looper.getMainLooper()).idle();
        TipsDialogFragment dialog = (TipsDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TipsDialogFragment");
        // The message is read before OK is tapped, because the tap dismisses the dialog and its
        // views with it.
        String text = ((TextView) dialog.getDialog().findViewById(R.id.dialogs_msg)).getText().toString();
        dialog.getDialog().findViewById(R.id.dialogs_ok).performClick();
        // Idles again so whatever OK triggers, such as deleting files, a toast or a started
        // activity, has happened before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return text;
    }

    @Test
    public void showsAndClearsTheCache() throws Exception {
        // Init runs here as well as inside open, because the cache file is written before the
        // screen is opened.
        InitManager.getmInstance().init(RuntimeEnvironment.getApplication());
        File cached = new File(Constant.getCachePath(), "frame.png");
        // Writes 2048 zero bytes, which the row shows as 2048 / 1024 = 2.00KB. After clearing, the
        // size is 0 and shows as 0.00B.
        Files.write(cached.toPath(), new byte[2048]);
        SettingsActivity settings = open("mine-settings-cache");
        UserItem cache = settings.findViewById(R.id.clearCacheView);
        assertEquals("2.00KB", cache.getContent());
        cache.performClick();
        assertEquals(settings.getString(R.string.dl_clean_cache_confirm), confirm(settings));
        assertFalse(cached.exists());
        assertEquals("0.00B", cache.getContent());
        assertEquals(settings.getString(R.string.dl_clean_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsVersionChecksForUpdatesAndOpensThePages() throws Exception {
        SettingsActivity settings = open("mine-settings-about");
        settings.findViewById(R.id.aboutBelneTia).performClick();
        // The about row starts AboutActivity; the cast fails the test if any other screen was
        // started.
        AboutActivity about = (AboutActivity) TestUi.next(settings);
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.protocalText)).getText().toString());

        about.findViewById(R.id.checkUpdateView).performClick();
        // Before the fields below are raised, the check answers with the "latest version" toast.
        // TestUi.until waits because that reply does not arrive on the calling stack.
        assertTrue(TestUi.until(() -> about.getString(R.string.dl_latest_version).equals(ShadowToast.getTextOfLatestToast())));
        // Raising the served version makes the next check offer an update. Its comment becomes the
        // dialog text, and its URL is what OK opens through an ACTION_VIEW intent.
        AccountApi.LATEST_VERSION = 2;
        AccountApi.LATEST_COMMENT = "Smoother fans";
        AccountApi.LATEST_URL = "http://homepage.example/app.apk";
        try {
            about.findViewById(R.id.checkUpdateView).performClick();
            assertTrue(TestUi.until(() -> about.getSupportFragmentManager().findFragmentByTag("TipsDialogFragment") != null));
            assertEquals("Smoother fans", confirm(about));
            Intent download = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            assertEquals("http://homepage.example/app.apk", download.getDataString());
        } finally {
            // Reset in finally, so a failed assertion above still leaves later tests without an
            // offered update.
            AccountApi.LATEST_VERSION = 0;
        }

        // Parallel arrays: index i pairs a row with the page URL and title string it must open.
        int[] rows = {R.id.userProtocalView, R.id.ysqView};
        String[] urls = {"https://store.appvendor.example/#/protocol", "https://cloud.appvendor.example/#/privacy"};
        int[] titles = {R.string.dl_user_agreement, R.string.dl_privacy_policy};
        for (int i = 0; i < rows.length; i++) {
            about.findViewById(rows[i]).performClick();
            Activity page = TestUi.next(about);
            assertEquals(page.getString(titles[i]), ((TextView) page.findViewById(R.id.widget_title_text)).getText().toString());
            WebView web = (WebView) ((WebViewWrapper) page.findViewById(R.id.webView)).getChildAt(0);
            // Each page loads its URL with a language query appended. This is read from the
            // WebView that WebViewWrapper holds as its first child.
            assertEquals(urls[i] + "?language=英文", shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void logoutGoesBackToSignInWithoutTheToken() throws Exception {
        SettingsActivity settings = open("mine-settings-logout");
        settings.findViewById(R.id.logoutBtn).performClick();
        assertEquals(settings.getString(R.string.dl_logout_confirm), confirm(settings));
        // OK on the confirm opens LoginActivity and finishes settings. The token is emptied both
        // under token_key in SPUtil and in HttpManager2's own copy, so neither storage nor later
        // requests keep the session.
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertEquals("", SPUtil.getInstance().getString("token_key", ""));
        assertEquals("", HttpManager2.getInstance().getToken());
    }
}
