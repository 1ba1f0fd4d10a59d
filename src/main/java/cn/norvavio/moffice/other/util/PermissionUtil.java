package cn.norvavio.moffice.other.util;

import android.content.Context;
import android.support.multidex.MultiDex;

import cn.norvavio.moffice.other.ThemeColors;

/**
 * Whether the app's secondary dex files, which hold the editors, got installed in this process,
 * and the error shown once when they did not.
 */
public class PermissionUtil {
    private static boolean multidexBroken;
    private static boolean errorShown;

    public static void init(Context context) {
        try {
            MultiDex.install(context);
            multidexBroken = false;
        } catch (RuntimeException e) {
            multidexBroken = true;
        }
    }

    /**
     * Lets the next error show again.
     */
    public static void reset() {
        errorShown = false;
    }

    /**
     * Restricted mode (a picker locked to the supported types) is not switched on in this app.
     */
    public static boolean isRestrictedMode() {
        return false;
    }

    public static boolean isMultidexBroken() {
        return multidexBroken;
    }

    public static void showError(Context context, String message) {
        if (!errorShown) {
            errorShown = true;
            ThemeColors.createOkDialog(context, message, null).show();
        }
    }
}
