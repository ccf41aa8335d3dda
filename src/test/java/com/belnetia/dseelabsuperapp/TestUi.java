/*
 * Static helpers shared by the app's Robolectric tests. until and later poll a condition while
 * draining the main looper, and settle waits until the app's OkHttp client has no calls left.
 * newRun and signIn reset app-wide state before a test: first the open screens and the default
 * EventBus, then the CloudServer account and the saved token. Several helpers reach private or
 * static fields by reflection, so they depend on those field names in the app and the libraries.
 */
package com.belnetia.dseelabsuperapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.manager.AppManager;
import com.belnetia.dseelabsuperapp.net.HttpHelper;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.utils.SPUtil;

import org.greenrobot.eventbus.EventBus;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.AccountApi;
import standin.CloudServer;

/** What the tests share: waiting for the stand-ins' answers, a signed-in user, following a screen's start. */
public final class TestUi {

    private TestUi() {
    }

    /** Runs the main looper until the condition holds (the cloud's answers arrive on it); false after 5 s. */
    public static boolean until(BooleanSupplier condition) {
        // 500 rounds of an idle plus a 10 ms sleep give about 5 s of real time. The condition is
        // checked after each idle, so results posted to the looper are seen at once.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is set again so the caller can still see it, and the wait
                // ends as failed.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** The text of a TextView under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of a TextView of the screen. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The row view at that position of the list, once it is laid out. */
    public static View row(RecyclerView list, int position) {
        until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Calls the refresh layout's listener, as pulling the list down does. */
    public static void pull(View refreshLayout) throws Exception {
        // Reads the private listener field by name and calls onRefresh directly, without the pull
        // gesture or the spinner.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refreshLayout)).onRefresh();
    }

    /** As until, while the main looper's clock runs on 100 ms a round, for what screens do after a delay. */
    public static boolean later(BooleanSupplier condition) {
        return until(() -> {
            // Each round moves the looper clock on by 100 ms, so over 500 rounds up to 50 s of
            // delayed work can come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /**
     * Lets the cloud's replies still on their way reach the screens that asked (with the follow-ups
     * those post a little later), as they do before a user leaves; a test calls it before it closes
     * its screens, so that no reply reaches a closed one in the next test.
     */
    public static void settle() throws Exception {
        // CLIENT is static, hence get(null); its dispatcher counts the calls still running.
        Field client = HttpHelper.class.getDeclaredField("CLIENT");
        client.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) client.get(null)).dispatcher();
        until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Both must hold at once: no call still running and nothing queued on the looper,
            // since a finished call posts its reply there. The result of until is ignored, so
            // settle returns after about 5 s even if calls remain.
            return calls.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    /**
     * A new run of the app: the screens of earlier tests, which nothing destroyed, are closed (none is
     * left for a back-to-home to find) and leave the event bus.
     */
    public static void newRun() throws Exception {
        AppManager.removeAll();
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // With the static instance set to null, the next EventBus.getDefault() builds a new bus,
        // so subscribers left by earlier screens get no more events.
        bus.set(null, null);
    }

    /**
     * Starts a new run of the app with the cloud stand-in, registers the user there and saves its
     * token, as a login does, and puts it in use, as the splash does with a saved one.
     */
    public static AccountApi.User signIn(String username) throws Exception {
        // newRun comes first, so earlier screens are closed before the server and the token change
        // under them.
        newRun();
        CloudServer.start();
        AccountApi.User user = AccountApi.addUser(username, username + "_psw");
        // SPUtil is initialised before getInstance is used to save the token under token_key, the
        // key the splash test saves its token under too.
        SPUtil.init(RuntimeEnvironment.getApplication());
        String token = AccountApi.login(username);
        SPUtil.getInstance().putString("token_key", token);
        // Puts the token in use for this run directly, without going through the splash.
        HttpManager2.getInstance().setAccessToken(token);
        return user;
    }

    /**
     * The server forgets every token, as when they expire: each call that needs a user fails (401)
     * until the returned tokens are put back with CloudServer.TOKENS.putAll.
     */
    public static java.util.Map<String, String> expireTokens() {
        // The copy is taken before clearing, so the caller can put the same tokens back.
        java.util.Map<String, String> saved = new java.util.HashMap<>(CloudServer.TOKENS);
        CloudServer.TOKENS.clear();
        return saved;
    }

    /**
     * Scrolls a CustomRecycleView's list to its end while the cloud refuses the user: the load-more
     * ends and its bar goes. Then again once the cloud answers, so the same page is asked for again.
     */
    public static void loadMoreFailsThenRetries(RecyclerView list) throws Exception {
        java.util.Map<String, String> saved = expireTokens();
        // A scroll far past any list length reaches the end and asks for the next page, which
        // fails while the tokens are gone.
        list.scrollBy(0, 100000);
        View bar = ((View) list.getParent().getParent()).findViewById(R.id.widget_load_more_bar);
        assertTrue(until(() -> bar.getVisibility() == View.GONE));
        // Lets the failed request and its follow-ups finish before the tokens return, so it cannot
        // succeed late.
        settle();
        CloudServer.TOKENS.putAll(saved);
        // Moving up a little and then down again reaches the end anew, which a second scroll
        // already at the end would not do, so the same page is asked for once more.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
    }

    /** The screen that the activity started last, created and resumed (null when it started none). */
    public static Activity next(Activity from) {
        // getNextStartedActivity takes the intent off the queue, so each started screen is
        // returned only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) return null;
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start, resume and makes the screen visible, so it is ready for
            // clicks.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
