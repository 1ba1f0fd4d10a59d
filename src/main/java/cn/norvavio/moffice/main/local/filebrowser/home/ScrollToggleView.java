/*
 * A pager whose touch handling can be switched off at runtime; while disabled, it neither
 * intercepts nor consumes touches.
 */
package cn.norvavio.moffice.main.local.filebrowser.home;

import android.content.Context;
import android.view.MotionEvent;

import cn.norvavio.moffice.other.pager.ViewPager;

/**
 * Pager whose touch handling can be switched off.
 */
public class ScrollToggleView extends ViewPager {

    /**
     * Starts as true, so the pager behaves normally until setScrollEnabled(false) is called.
     */
    private boolean scrollEnabled;

    public ScrollToggleView(Context context) {
        super(context);
        scrollEnabled = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onTouchEvent(ev);
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

}
