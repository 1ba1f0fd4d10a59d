/*
 * Frame layout that consumes every ACTION_DOWN reaching it, so taps on its empty areas don't fall
 * through to the views beneath; any other action returns false.
 */
package cn.norvavio.work.appmarket.schedule.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class BottomLayout extends FrameLayout {

    public BottomLayout(Context context) {
        super(context);
    }

    public BottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return true;
        }
        return false;
    }
}
