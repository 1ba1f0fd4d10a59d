/*
 * Holds a LinearLayout and hands it out typed as a View.
 */
package cn.norvavio.moffice.util;

import android.view.View;
import android.widget.LinearLayout;

public class LayoutHolder {
    private LinearLayout layout;

    public View getLayout() {
        return this.layout;
    }
}
