/*
 * Runs onDebouncedClick only when at least 300 ms have passed since the last accepted click.
 */
package cn.norvavio.work.base.contacts.common;

import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 300;
    /**
     * Static, so every subclass instance shares it: an accepted click on one view blocks clicks on
     * all others for 300 ms.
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
