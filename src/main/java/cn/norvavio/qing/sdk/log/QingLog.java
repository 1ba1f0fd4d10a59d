/*
 * Static logging front end. Each call first drops messages below Config's log level. It then
 * builds one line holding a timestamp, the SDK version, the host IP, the process and thread ids,
 * the caller's class, method, file and line, and the formatted text, plus a stack trace when a
 * throwable is given. The line goes to the Logger set through setLogger, or to a lazily created
 * AndroidConsoleLogger when none is set.
 */
package cn.norvavio.qing.sdk.log;

import android.util.Log;

import cn.norvavio.qing.sdk.Config;
import cn.norvavio.qing.sdk.QingSdk;
import cn.norvavio.qing.sdk.SdkVersion;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class QingLog {
    private static final String TAG = "qingsdk";

    public static void d(String fmt, Object... args) {
        writeLog(Logger.DEBUG, fmt, args, null);
    }

    public static void e(String fmt, Object... args) {
        writeLog(Logger.ERROR, fmt, args, null);
    }

    public static void e(Throwable tr, String fmt, Object... args) {
        writeLog(Logger.ERROR, fmt, args, tr);
    }

    private static boolean isLoggable(int level) {
        return level >= Config.getInstance().getLogLevel();
    }

    public static void setLogger(Logger logger) {
        smLogger = logger;
    }

    public static void v(String fmt, Object... args) {
        writeLog(Logger.VERBOSE, fmt, args, null);
    }

    public static void wtf(String fmt, Object... args){
        writeLog(Logger.WTF, fmt, args, null);
    }

    public static void wtf(Throwable tr, String fmt, Object... args){
        writeLog(Logger.WTF, fmt, args, tr);
    }

    /**
     * Holder class: the default AndroidConsoleLogger is created only when a message first falls
     * back to it.
     */
    private static class DefaultLogger {
        public static Logger instance = new AndroidConsoleLogger();
    }

    private static String buildMessage(String msg, Object[] args, Throwable tr) {
        if (args != null) {
            // A varargs call without arguments still passes an empty, non-null array, so fmt is
            // always treated as a format string and a literal percent sign must be written as %%.
            msg = String.format(Locale.US, msg, args);
        }

        // Frame 0 is buildMessage, 1 is writeLog and 2 is the public QingLog method, so 3 is
        // normally the caller; the loop still skips any further QingLog frames.
        int callerIndex = 3;

        StringBuilder sb = new StringBuilder();

        String formattedClass = "<unknown>";
        String function = "<unknown>";
        String fileName = "<unknown>";
        int lineNumber = -1;

        Throwable t = new Throwable().fillInStackTrace();
        StackTraceElement[] stackList = t.getStackTrace();
        while (callerIndex < stackList.length) {
            String clz = stackList[callerIndex].getClassName();
            if (QingLog.class.getName().equals(clz)) {
                callerIndex++;
            } else {
                // Strips the package and outer class names: cn.a.Foo$Bar gives Bar, and the
                // function then reads Bar.method.
                String className = clz.substring(clz.lastIndexOf('.') + 1);
                formattedClass = className.substring(className.lastIndexOf('$') + 1);
                function = stackList[callerIndex].getMethodName();
                function = formattedClass + "." + function;
                lineNumber = stackList[callerIndex].getLineNumber();
                fileName = stackList[callerIndex].getFileName();
                break;
            }
        }

        String timestamp;
        // SimpleDateFormat keeps mutable state, so the shared instance is used only under this
        // lock.
        synchronized (QingLog.class) {
            timestamp = smCacheDateFormat.format(new Date());
        }
        sb.append(
                String.format(Locale.US, "[%s, %s, %s,  %d:%d] %s(%s:%d): %s",
                        timestamp,
                        SdkVersion.get(),
                        QingSdk.getHostIp(),
                        android.os.Process.myPid(),
                        android.os.Process.myTid(),
                        function,
                        fileName,
                        lineNumber,
                        msg
                )
        );
        if (tr != null) {
            sb.append('\n');
            sb.append(Log.getStackTraceString(tr));
        }

        return sb.toString();
    }

    private static void writeLog(int level, String fmt, Object[] args, Throwable tr) {

        if (!isLoggable(level)) {
            // Checking the level first skips formatting and the stack walk for filtered messages.
            return;
        }

        // Read once from the volatile field, so a concurrent setLogger cannot change the target
        // between the null check and the write.
        Logger logger = smLogger;
        String message = buildMessage(fmt, args, tr);

        if (logger != null) {
            logger.write(level, TAG, message);
        } else {
            DefaultLogger.instance.write(level, TAG, message);
        }
    }

    private static volatile Logger smLogger;
    private static SimpleDateFormat smCacheDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss.SSS ZZZZ", Locale.US);
}
