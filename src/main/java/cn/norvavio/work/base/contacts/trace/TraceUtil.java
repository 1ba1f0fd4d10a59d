package cn.norvavio.work.base.contacts.trace;

import android.util.Log;

/**
 * Writes a trace line of the contacts and IM modules when tracing is on.
 */
public class TraceUtil {
    private static final String TAG = "Trace";

    public static void trace(boolean on, String event) {
        if (on) {
            Log.d(TAG, event);
        }
    }
}
