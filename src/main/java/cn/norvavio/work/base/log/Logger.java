package cn.norvavio.work.base.log;

import android.util.Log;

/**
 * The app's debug log.
 */
public class Logger {

    private static final String TAG = "work";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
