/*
 * Static logging entry points at error, warn, info and debug levels, each taking a tag and a
 * message, with Throwable variants for error and warn.
 */
package cn.norvavio.moffice.util;

public class LogUtil {
    private static String logTag = null;

    public static void logError(String tag, String message) {
    }

    public static void logErrorWithThrowable(String tag, String message, Throwable throwable) {
    }

    public static void logWarn(String tag, String message) {
    }

    public static void logWarnWithThrowable(String tag, String message, Throwable throwable) {
    }

    public static void logInfo(String tag, String message) {
    }

    public static void logDebug(String tag, String message) {
    }
}
