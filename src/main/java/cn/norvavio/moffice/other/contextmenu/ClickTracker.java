/*
 * Records uptime timestamps and reports clicks by handing a root view and a
 * "startActivity"-prefixed detail string to report; the detail carries the value last stored by
 * markStartTime.
 */
package cn.norvavio.moffice.other.contextmenu;

import android.app.Activity;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;

public class ClickTracker {
    private static long startTime;
    private static long clickTime;

    public static void markStartTime() {
        startTime = SystemClock.uptimeMillis();
    }

    public static void markClickTime() {
        clickTime = SystemClock.uptimeMillis();
    }

    /**
     * With startTime 5000 this returns ",clickDocument=5000", so report gets
     * "startActivity,clickDocument=5000"; the value stays 0 until markStartTime runs.
     */
    private static String buildClickInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append(",clickDocument=").append(startTime);
        return sb.toString();
    }

    public static void reportViewClick(View view) {
        if (view != null) {
            report(view, "startActivity" + buildClickInfo());
        }
    }

    public static void reportActivityClick(Activity activity) {
        // The activity must not be null, because only the result of the content lookup is checked.
        View findViewById = activity.findViewById(android.R.id.content);
        if (findViewById != null) {
            report(findViewById, "startActivity" + buildClickInfo());
        }
    }

    private static void report(View view, String str) {
        int i = Build.VERSION.SDK_INT;
    }
}
