/*
 * Reports an activity window's explicit width and height from its layout attributes, with every
 * getter passing through the isSupported gate before it touches the window.
 */
package cn.norvavio.moffice.other;

import android.app.Activity;
import android.view.WindowManager.LayoutParams;

public class ActivityWindowUtils {

    // Always disabled, so the size getters report 0 and isWindowHeightSet reports false.
    public static boolean isSupported(Activity activity) {
        return false;
    }

    public static int getWindowWidth(Activity activity) {
        int width = 0;
        if (isSupported(activity)) {
            LayoutParams attributes = activity.getWindow().getAttributes();
            int windowWidth = attributes.width;
            // Only a positive width counts. The match-parent and wrap-content constants are
            // negative, so -1 yields 0, as does an unsupported activity.
            if (windowWidth > 0) {
                width = windowWidth;
            }
        }
        return width;
    }

    public static int getWindowHeight(Activity activity) {
        int height = 0;
        if (isSupported(activity)) {
            LayoutParams attributes = activity.getWindow().getAttributes();
            int windowHeight = attributes.height;
            if (windowHeight > 0) {
                height = windowHeight;
            }
        }
        return height;
    }

    public static boolean isWindowHeightSet(Activity activity) {
        boolean ret = false;
        if (isSupported(activity)) {
            LayoutParams attributes = activity.getWindow().getAttributes();
            // Same positive-only test as getWindowHeight, reduced to a flag.
            if (attributes.height > 0) {
                ret = true;
            }
        }
        return ret;
    }
}
