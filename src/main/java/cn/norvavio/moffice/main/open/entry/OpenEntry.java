/*
 * Open-screen entry contract: icon resource, title, highlight flag and click handling.
 */
package cn.norvavio.moffice.main.open.entry;

import android.view.View;

public interface OpenEntry extends View.OnClickListener {
    int getIconResId();

    String getTitle();

    boolean isHighlighted();
}
