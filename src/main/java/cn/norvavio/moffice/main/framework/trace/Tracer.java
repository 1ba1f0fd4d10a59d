package cn.norvavio.moffice.main.framework.trace;

import android.util.Log;

/**
 * Logs how long a method took, from its start time to now.
 */
public final class Tracer {

    private Tracer() {
    }

    public static void logMethodTime(String tag, long startTime, String method) {
        Log.d(tag, method + " took " + (System.currentTimeMillis() - startTime) + " ms");
    }
}
