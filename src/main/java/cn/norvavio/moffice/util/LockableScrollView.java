/*
 * A ScrollView whose scrolling can be switched off at runtime. When locked, it never intercepts
 * touches, so its children receive them. It also declines ACTION_DOWN, so it does not take a new
 * gesture. Other actions still reach ScrollView.
 */
package cn.norvavio.moffice.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class LockableScrollView extends ScrollView {

    // true if we can scroll (not locked)
    // false if we cannot scroll (locked)
    private boolean scrollingEnabled = true;

    public LockableScrollView(final Context context) {
        super(context);
    }

    public LockableScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public LockableScrollView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollingEnabled(final boolean enabled) {
        scrollingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // When locked, nothing is intercepted, which leaves the whole gesture to the touched
        // child.
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        boolean result = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (scrollingEnabled) {
                    result = super.onTouchEvent(ev);
                }
                break;

            // Non-down events pass through even when locked, so a gesture begun before locking is
            // still handled.
            default:
                result = super.onTouchEvent(ev);
        }
        return result;
    }
}
