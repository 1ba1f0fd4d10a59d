package cn.norvavio.moffice.other;

import android.os.Build;

/**
 * Drawing features that depend on the platform version.
 */
public class CompatUtils {

    /**
     * View.setAlpha exists from API 11.
     */
    public static boolean isAlphaSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Hardware layers draw arcs with round caps only from API 18; earlier versions draw them in
     * software.
     */
    public static boolean useSoftwareLayer() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
}
