package io.rong.push.common;

import android.util.Log;

/** Stand-in for the RongCloud push SDK's log helper: hands on to android.util.Log. */
public final class RLog {
    private RLog() {
    }

    public static int i(String tag, String msg) {
        return Log.i(tag, String.valueOf(msg));
    }

    public static int e(String tag, String msg) {
        return Log.e(tag, String.valueOf(msg));
    }
}
