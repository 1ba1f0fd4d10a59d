/*
 * Base class for open-screen entries. onClick accepts one click per 600 ms and posts a runnable
 * that runs 200 ms later on the view's queue. That runnable calls onItemClick only if
 * OpenItemFactory.shouldShowOpenFragment(enabled) holds at that moment. Subclasses supply the
 * action and read enabled to choose between activity and fragment navigation.
 */
package cn.norvavio.moffice.main.open.entry;

import android.view.View;

import cn.norvavio.moffice.main.open.factory.OpenItemFactory;

public abstract class DebouncedClickItem implements OpenEntry {
    private long lastClickTime;
    /**
     * Not final, so a change made before the delayed runnable runs affects both the gate and the
     * subclass's choice.
     */
    protected boolean enabled;

    protected abstract void onItemClick(View view);

    public DebouncedClickItem(boolean enabled) {
        this.enabled = enabled;
        this.lastClickTime = 0;
    }

    // Rejects clicks that come within 600 ms of the last accepted one.
    protected boolean isClickAllowed() {
        boolean allowed;
        long currentTimeMillis = System.currentTimeMillis();
        // Example: accepted at t=1000; t=1500 is rejected (500 < 600) without moving the window;
        // t=1600 is accepted because 600 is not below 600.
        if (Math.abs(currentTimeMillis - this.lastClickTime) < 600) {
            allowed = false;
        } else {
            this.lastClickTime = currentTimeMillis;
            allowed = true;
        }
        return allowed;
    }

    @Override
    public final void onClick(final View v) {
        if (isClickAllowed()) {
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (OpenItemFactory.shouldShowOpenFragment(enabled)) {
                        DebouncedClickItem.this.onItemClick(v);
                    }
                }
            }, 200);
        }
    }
}
