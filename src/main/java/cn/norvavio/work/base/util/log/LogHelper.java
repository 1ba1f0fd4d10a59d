/*
 * Sends messages to Android's Log with a tag built from the category name; for example, NETWORK
 * yields " **[NETWORK] ".
 */
package cn.norvavio.work.base.util.log;

import android.util.Log;

public class LogHelper {
    /**
     * 记录调试日志
     *
     * @param log 日志内容
     */
    public static void logDebug(FliedDef fliedDef, String log) {
        // A null category throws NullPointerException here, before anything is logged.
        Log.d(String.format(" **[%s] ", fliedDef.name()), log);
    }

    /**
     * 记录错误日志
     *
     * @param log 日志内容
     */
    public static void logError(FliedDef fliedDef, String log) {
        Log.e(String.format(" **[%s] ", fliedDef.name()), log);
    }
}
