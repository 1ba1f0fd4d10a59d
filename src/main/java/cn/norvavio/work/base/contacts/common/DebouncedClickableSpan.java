/*
 * Runs onDebouncedClick for a text span only when 300 ms have passed since the last accepted span
 * click.
 */
package cn.norvavio.work.base.contacts.common;

import android.text.style.ClickableSpan;
import android.view.View;

public abstract class DebouncedClickableSpan extends ClickableSpan {
    private static final long MIN_CLICK_INTERVAL = 300;
    /**
     * Static and separate from the listener's timestamp. All spans share it, while view clicks do
     * not affect it.
     */
    protected static long lastClickTime = -1;

    @Override
    public final void onClick(View v) {
        long currentClickTime = System.currentTimeMillis();
        if (Math.abs(currentClickTime - lastClickTime) >= MIN_CLICK_INTERVAL) {
            onDebouncedClick(v);
            lastClickTime = currentClickTime;
        }
    }

    protected abstract void onDebouncedClick(View v);
}
