package cn.norvavio.work.addressbook;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norvavio.work.addressbook.database.db.addressbook.access.EncryptedDbHelper;
import cn.norvavio.work.addressbook.database.db.addressbook.access.PlainDbHelper;
import cn.norvavio.work.addressbook.prefs.AddressBookSettings;
import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.util.CompanySettingsUtils;

import io.rong.imkit.RongIM;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * What the sign-in screen and the main screen do for the address book (the company settings, the
 * user's database, the service on the settings' hosts, the first refresh), and finding a row of a
 * list by its text.
 */
public class AddressBookTestSetup {

    public static Session signIn(String account, String password) throws Exception {
        // one JVM runs many tests: the user's database helper that an earlier test's application
        // opened (kept per user, on that application's files) is dropped, as a new process starts without
        for (Class<?> helper : new Class<?>[] {EncryptedDbHelper.class, PlainDbHelper.class}) {
            Field instance = helper.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Session session = AppMarketTestApp.signIn(account, password);
        // as the sign-in screen does (LoginActivity: loginDocAccount, then the session saved)
        CompanySettingsUtils.getInstance().loadSettings(session.token, null);
        AddressbookEngine.getInstance().initSdk();
        AddressbookEngine.getInstance().logout(session.userid);
        // the chat module's start when the security key arrives (RongSessionManager.initOnStart),
        // short of connecting: the IM session stays the chat tests' own
        RongIM.init(BaseApplication.getInstance(), CompanySettingsUtils.getInstance().getDocServerUrl());
        // as the main screen does at start (MainActivity: the address book service's refresh)
        AddressbookEngine.getInstance().getSdk().resetCache();
        AppMarketTestApp.waitFor(() -> !AddressBookSettings.getInstance().getRootDepartment().isEmpty());
        return session;
    }

    /** The row of the list showing the text, once it shows. */
    public static View row(final RecyclerView list, final String text) {
        final View[] found = new View[1];
        AppMarketTestApp.waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount() && found[0] == null; i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A tap at a person's pace: the lists ignore taps that come within 800 ms of the last one. */
    public static void tap(View view) throws InterruptedException {
        Thread.sleep(850);
        view.performClick();
    }

    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
