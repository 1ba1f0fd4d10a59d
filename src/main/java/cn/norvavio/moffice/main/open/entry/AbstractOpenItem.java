/*
 * Base for open-screen entries that debounces clicks and defers the real action. onClick accepts
 * at most one click per 600 ms window and runs the subclass's onItemClick on the view's queue 200
 * ms later. The enabled flag and the label are fixed at construction.
 */
package cn.norvavio.moffice.main.open.entry;

import android.view.View;

public abstract class AbstractOpenItem implements OpenEntry {
    private boolean hidden;
    private long lastClickTime = 0;
    protected final boolean enabled;
    private final String label;

    protected abstract void onItemClick(View view);

    public AbstractOpenItem(boolean enabled, String label) {
        this.enabled = enabled;
        this.label = label;
    }

    // Rejects clicks that come within 600 ms of the last accepted one.
    private boolean isClickAllowed() {
        boolean allowed;
        long currentTimeMillis = System.currentTimeMillis();
        // Math.abs keeps the comparison by distance even if the clock steps back. A lastClickTime
        // of 0 lets the first click pass, and rejected clicks leave the timestamp alone, so the
        // window counts from the last accepted click.
        if (Math.abs(currentTimeMillis - this.lastClickTime) < 600) {
            allowed = false;
        } else {
            this.lastClickTime = currentTimeMillis;
            allowed = true;
        }
        return allowed;
    }

    public String getLabel() {
        return this.label;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    @Override
    public final void onClick(final View v) {
        if (isClickAllowed()) {
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AbstractOpenItem.this.onItemClick(v);
                }
            }, 200);
        }
    }
}
