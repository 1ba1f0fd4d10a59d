package cn.norvavio.work.base.stats;

import android.content.Context;
import android.content.SharedPreferences;

import cn.norvavio.work.base.BaseApplication;

/**
 * Usage events of the app: each event name is counted for the signed-in user in the app's
 * preferences. A name with a value is counted as "name:value".
 */
public class EventTracker {

    private static final String PREFS = "event_tracker";
    private static final String KEY_USER = "user";

    private static SharedPreferences prefs() {
        return BaseApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void track(String... events) {
        SharedPreferences prefs = prefs();
        SharedPreferences.Editor editor = prefs.edit();
        for (String event : events) {
            editor.putInt(event, prefs.getInt(event, 0) + 1);
        }
        editor.apply();
    }

    public static void trackEvent(String... events) {
        track(events);
    }

    public static void trackEvents(String... events) {
        track(events);
    }

    public static void onEvent(String... events) {
        track(events);
    }

    public static void logEvent(String... events) {
        track(events);
    }

    public static void trackEventWithValue(String event, String value) {
        track(event + ":" + value);
    }

    public static void onEventWithValue(String event, String value) {
        track(event + ":" + value);
    }

    /**
     * Counts from here on belong to this user.
     */
    public static void record(String user) {
        if (user != null && !user.equals(prefs().getString(KEY_USER, null))) {
            prefs().edit().clear().putString(KEY_USER, user).apply();
        }
    }

    public static void clear() {
        prefs().edit().clear().apply();
    }

    /**
     * Writes the counts out before the process with this pid ends.
     */
    public static void onProcessExit(int pid) {
        if (pid == android.os.Process.myPid()) {
            prefs().edit().commit();
        }
    }

    public static void onExit(int pid) {
        onProcessExit(pid);
    }
}
