/*
 * Forwards scale reads and writes straight to the view's own scaleX and scaleY properties, with
 * the newer-API lint check silenced for the class.
 */
package cn.norvavio.moffice.other.compat;

import android.annotation.SuppressLint;
import android.view.View;

@SuppressLint({"NewApi"})
class ViewScaleHelper {
    ViewScaleHelper() {
    }

    public static float getScaleX(View view) {
        return view.getScaleX();
    }

    public static void setScaleX(View view, float scale) {
        view.setScaleX(scale);
    }

    public static void setScaleY(View view, float scale) {
        view.setScaleY(scale);
    }
}
