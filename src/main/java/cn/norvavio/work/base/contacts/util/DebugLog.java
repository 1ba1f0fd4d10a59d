/*
 * Debug helpers. getCallerPosition walks the current stack trace and returns one line for each
 * frame whose class name contains the app package. logIf writes an error-level log only when its
 * flag is true.
 */
package cn.norvavio.work.base.contacts.util;

import android.util.Log;

import java.io.FileWriter;
import java.util.LinkedHashMap;

public class DebugLog {
    private static final String TAG = DebugLog.class.getSimpleName();

    public static String getCallerPosition() {
        // A new Throwable records the stack at this call; frame 0 is getCallerPosition itself,
        // which also matches the package filter, so it comes first.
        StackTraceElement[] elements = new Throwable().getStackTrace();
        int len = elements.length;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < len; ++i) {
            final StackTraceElement ste = elements[i];
            if (ste.getClassName().contains("cn.norvavio.work")) {
                // Each kept frame gives a line like Position: pkg.Cls.run --- 57 line; framework
                // and library frames are dropped.
                sb.append(String.format("Position: %s.%s --- %s line",
                        ste.getClassName(), ste.getMethodName(),
                        ste.getLineNumber())).append("\n");
            }
        }
        return sb.toString();
    }

    private static int logCount = 0;

    public static void logIf(boolean b, String message) {
        if (b) {
            Log.e(TAG, message);
        }
    }

    private static LinkedHashMap<String, Long> timings = null;
    private static FileWriter logWriter = null;
    private static StringBuffer logBuffer = new StringBuffer();
    private static String lastTag = null;
    private static long startTime = 0;
}
