/*
 * Pager that takes a gesture away from its child views once the finger shifts more than 4 px
 * sideways between two events. Vertical movement is never measured, and ACTION_DOWN and small
 * steps go to the standard ViewPager interception logic.
 */
package cn.norvavio.work.appmarket.schedule.calendar;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BaseViewPager extends ViewPager {
    private int lastTouchX;

    public BaseViewPager(Context context) {
        super(context);
    }

    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        lastTouchX = 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = (int) ev.getX();
                break;
            default: {
                final int x = (int) ev.getX();
                int diffX = Math.abs(x - lastTouchX);
                // Each step of 4 px or less moves lastTouchX to the new point, so a slow drag of 3
                // px per event is never intercepted here.
                if (diffX > 4) {
                    return true;
                } else {
                    lastTouchX = (int) ev.getX();
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
