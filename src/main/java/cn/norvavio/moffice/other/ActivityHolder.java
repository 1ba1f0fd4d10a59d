package cn.norvavio.moffice.other;

import android.app.Activity;
import android.content.Intent;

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

    /**
     * A file chosen in select mode ends the picker screen: its path goes back to the caller under
     * "SelectFileActivity", the key the pickers' callers read.
     */
    public static void onActivityEvent(Activity act, String event) {
        Intent result = new Intent();
        result.putExtra("SelectFileActivity", event);
        act.setResult(Activity.RESULT_OK, result);
        act.finish();
    }
}
