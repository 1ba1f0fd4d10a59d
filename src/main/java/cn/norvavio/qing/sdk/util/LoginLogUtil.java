package cn.norvavio.qing.sdk.util;

import cn.norvavio.qing.sdk.log.QingLog;

/**
 * Log of the sign-in steps.
 */
public class LoginLogUtil {

    public static void i(String msg) {
        QingLog.d("[login] %s", msg);
    }
}
