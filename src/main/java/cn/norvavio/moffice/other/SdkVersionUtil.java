package cn.norvavio.moffice.other;

import android.os.Build;

/**
 * Platform version checks.
 */
public class SdkVersionUtil {

    public static boolean isJellyBeanMr1OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }
}
