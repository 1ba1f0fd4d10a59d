package cn.norvavio.moffice.other.util;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import cn.norvavio.moffice.other.Define;
import cn.norvavio.moffice.other.ThemeColors;

/**
 * Views built from an app's theme resources.
 */
public class ResourceUtils {

    /**
     * The plain screen shown while a launch is routed: the app's theme colour, full size.
     */
    public static View createRootView(Define.AppID appId, Activity activity) {
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(activity.getResources().getColor(ThemeColors.getThemeColor(appId)));
        return root;
    }
}
