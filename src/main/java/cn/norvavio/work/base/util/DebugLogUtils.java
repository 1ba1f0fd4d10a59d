package cn.norvavio.work.base.util;

import android.content.Context;
import android.util.Log;

/**
 * Debug lines of the background jobs (alarms, receivers) to the log.
 */
public class DebugLogUtils {

    public static void log(Context context, String message) {
        Log.d(context.getPackageName(), message);
    }
}
