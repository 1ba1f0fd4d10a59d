/*
 * Writes tablet selector dimensions into the layout parameters of a given view. The choice follows
 * the current orientation in the activity's resources, so callers run it again after every
 * configuration change.
 */
package cn.norvavio.moffice.other.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import cn.norvavio.moffice.other.DeviceUtil;
import cn.norvavio.moffice.res.R;

/**
 * 平板模式下调整文件选择框的 size
 * 1. 横屏：宽度取 documents_file_selector_lan_width，高度填满
 * 2. 竖屏：宽度取 documents_file_selector_ver_width；documents_file_selector_ver_height
 * 不超过屏幕高度时采用该高度，否则高度填满
 */
public class SelectorSizing {

    public static void applySize(Activity activity, View windowView) {
        if(!DeviceUtil.isTabletMode(activity)) {
            return;
        }
        // MATCH_PARENT is the default height. Only the portrait branch can replace it.
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        // The deprecated Display.getHeight gives a pixel height, which is compared with a pixel
        // dimension. Example: a portrait height of 900 px on an 800 px screen keeps MATCH_PARENT,
        // while on a 1200 px screen the height becomes 900.
        @SuppressWarnings("deprecation")
        final int screenHeight = activity.getWindowManager().getDefaultDisplay()
                .getHeight();

        int width;
        final Resources res = activity.getResources();
        if(res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = res.getDimensionPixelSize(R.dimen.documents_file_selector_lan_width);
        } else {
            width = res.getDimensionPixelSize(R.dimen.documents_file_selector_ver_width);
            final int verHeight = res.getDimensionPixelSize(R.dimen.documents_file_selector_ver_height);
            if(verHeight <= screenHeight) {
                height = verHeight;
            }
        }
        // Width is always set from a dimension. Height stays MATCH_PARENT in landscape and in
        // portrait when the fixed height does not fit.
        final ViewGroup.LayoutParams params = windowView.getLayoutParams();
        params.height = height;
        params.width = width;
    }

}
