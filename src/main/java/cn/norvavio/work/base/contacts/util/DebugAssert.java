package cn.norvavio.work.base.contacts.util;

import android.util.Log;

/**
 * Reports a broken assumption of the contacts code: logged as a failure, the caller goes on.
 */
public class DebugAssert {

    public static void failIf(boolean condition, String message) {
        if (condition) {
            Log.wtf("DebugAssert", message);
        }
    }
}
