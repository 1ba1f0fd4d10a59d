package cn.norvavio.moffice.other;

import android.app.Activity;

/**
 * Holds at most one Activity. setActivity replaces any earlier one.
 */
public class ActivityHolder {
    private static Activity currentActivity;

    public static void setActivity(Activity activity) {
        currentActivity = activity;
    }

    public static void clearActivity() {
        currentActivity = null;
    }

    public static void onActivityEvent(Activity act, String event) {
    }
}
