package cn.norvavio.moffice.other.compat;

import android.view.ViewGroup;

/**
 * Reached only through ViewCompat on level 7 or newer.
 */
class ViewGroupHelper {
    public static void setClipChildren(ViewGroup group, boolean clipChildren) {
        group.setClipChildren(clipChildren);
    }
}
