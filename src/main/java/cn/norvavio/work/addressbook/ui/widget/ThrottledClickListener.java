package cn.norvavio.work.addressbook.ui.widget;

import android.view.View;

/**
 * A {@link View.OnClickListener} that ignores clicks coming within 800ms of
 * the last handled click.
 */
public abstract class ThrottledClickListener implements View.OnClickListener {

    /** Keeps track of the last event. */
    protected static long lastClickTime = -1;

    protected abstract void onThrottledClick(View v);

    @Override
    public final void onClick(View v) {
        long currentTime = System.currentTimeMillis();

        // lastClickTime is static, so one accepted click blocks every instance for 800 ms.
        if (Math.abs(currentTime - lastClickTime) >= 800) {

            onThrottledClick(v);

            lastClickTime = currentTime;
        }
    }
}
