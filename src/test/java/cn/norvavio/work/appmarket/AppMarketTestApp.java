package cn.norvavio.work.appmarket;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import cn.norvavio.stub.backend.BackendServer;
import cn.norvavio.work.appmarket.reminder.ReminderManager;
import cn.norvavio.work.base.AccountApi;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.data.UserInfo;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.http.DefaultResponseCallback;
import cn.norvavio.work.base.util.CompanySettingsUtils;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.os.Looper;

import java.time.Duration;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The steps every test takes: the backend stand-in, its address as the login server, a user
 * signed in on it. The app market's tests run under the manifest's application; this one, which
 * sets up only the app market, is still the application of addressbook-contact's tests.
 */
public class AppMarketTestApp extends BaseApplication {

    private static BackendServer backend;

    @Override
    public void initComponents() {
        ReminderManager.init(this);
    }

    /** Points the app at the stand-in (one per class loader) and signs the user in on it. */
    public static Session signIn(String account, String password) throws IOException {
        if (backend == null) {
            backend = new BackendServer(0).start();
        }
        CompanySettingsUtils.getInstance().setLoginServerUrl("127.0.0.1", String.valueOf(backend.port()));
        final JSONObject[] reply = new JSONObject[1];
        AccountApi.loginWithOptionalCaptcha(account, password, null, null, new DefaultResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                reply[0] = response;
            }
        });
        Session session = Session.fromJson(reply[0]);
        session.setUserInfo(new Gson().fromJson("{\"userid\": \"" + session.userid + "\", \"nickname\": \""
                + account + "\"}", UserInfo.class));
        SessionStorage.saveSession(session);
        // as the sign-in screen does: the session the app's modules read
        SessionHolder.setSession(session);
        return session;
    }

    /** The signed-in user's reminders, once the store has loaded them from the server. */
    public static cn.norvavio.work.appmarket.reminder.data.ReminderManager loadedReminders() {
        cn.norvavio.work.appmarket.reminder.data.ReminderManager store = ReminderManager.getInstance().getDataStore();
        final boolean[] loaded = new boolean[1];
        store.addListener(() -> loaded[0] = true);
        waitFor(() -> loaded[0]);
        return store;
    }

    /** The first screen started that matches, waiting for it; other screens started before it are passed over. */
    public static Intent started(Predicate<Intent> which) {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent next; found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (which.test(next)) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The first screen of this class started, waiting for it. */
    public static Intent started(Class<?> screen) {
        return started(intent -> intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName()));
    }

    /** Runs the main looper until the condition holds (the app's requests run on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(10);
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The shown text view with this text, or null. */
    public static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The store's list row that holds this view. */
    public static View row(View view) {
        ViewParent parent = view.getParent();
        while (!(parent.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            parent = parent.getParent();
        }
        return (View) parent;
    }
}
