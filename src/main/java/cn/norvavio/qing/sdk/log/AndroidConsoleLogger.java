/*
 * Writes SDK log messages to android.util.Log at the matching priority.
 */
package cn.norvavio.qing.sdk.log;

import android.util.Log;

public class AndroidConsoleLogger extends Logger {

    @Override
    public void write(int level, String tag, String message) {
        // Only the four Logger levels are mapped; any other value, such as MAX_LEVEL, is dropped
        // without output.
        switch (level) {
            case VERBOSE:
                Log.v(tag, message);
                break;
            case DEBUG:
                Log.d(tag, message);
                break;
            case ERROR:
                Log.e(tag, message);
                break;
            case WTF:
                Log.wtf(tag, message);
                break;
        }
    }

}
