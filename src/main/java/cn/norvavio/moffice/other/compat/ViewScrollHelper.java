/*
 * Asks the view itself whether it can scroll vertically; a negative direction checks upward.
 */
package cn.norvavio.moffice.other.compat;

import android.annotation.SuppressLint;
import android.view.View;

@SuppressLint({"NewApi"})
class ViewScrollHelper {
    public static boolean canScrollVertically(View v, int direction) {
        return v.canScrollVertically(direction);
    }
}
