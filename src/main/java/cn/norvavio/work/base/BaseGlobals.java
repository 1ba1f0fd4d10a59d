/*
 * Holds process-wide static values for the base module: an access token, a debug flag and an
 * application Context, each read and written through plain static accessors.
 */
package cn.norvavio.work.base;

import android.content.Context;

/**
 *
 * @ClassName: BaseGlobals.java
 * @Description: 基础通用模块全局变量，初始化保存在此
 */
public class BaseGlobals {

    private static String accessToken;

    public static String getAccessToken() {
        return accessToken;
    }

    public static void setAppContext(Context context) {
        // A null context is ignored, so the previously stored context stays in place instead of
        // being cleared.
        if (context != null) {
            appContext = context;
        }
    }

    public static void setAccessToken(String accessToken) {
        BaseGlobals.accessToken = accessToken;
    }

    public static void setDebugMode(boolean mode) {
        debugMode = mode;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    private static boolean debugMode;

    public static Context getAppContext() {
        return appContext;
    }

    private static Context appContext;
}
