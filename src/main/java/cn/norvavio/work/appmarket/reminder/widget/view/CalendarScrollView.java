package cn.norvavio.work.appmarket.reminder.widget.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import cn.norvavio.work.appmarket.R;

/**
 * Neither intercepts nor handles a {@link MotionEvent} that lands on the number picker group,
 * so the picker receives it instead of the scroll view.
 */
public class CalendarScrollView extends ScrollView {

    public CalendarScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false for picker touches lets them reach the picker. Any exception from the
        // framework handler is swallowed, and the event is reported as intercepted.
        try {
            return !isTouchOnPicker(ev) && super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // As with interception, an exception is swallowed and the event counts as consumed.
            return !isTouchOnPicker(ev) && super.onTouchEvent(ev);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * @return true when the touch lies within the number picker group
     */
    private boolean isTouchOnPicker(MotionEvent ev) {

        // These coordinates are relative to this view, before scrolling is applied.
        float rawX = ev.getX();
        float rawY = ev.getY();

        // add scrollX and scrollY to translate view coordinates into content coordinates
        float x = rawX + getScrollX();
        float y = rawY + getScrollY();

        int checkX = (int) x;
        int checkY = (int) y;

        // if there are no children there is no point in checking against them
        if (this.getChildCount() < 1) {
            return false;
        }

        // single child - container layout. This should contain all the layouts and stuff.
        View descendant = this.getChildAt(0);
        if (!(descendant instanceof ViewGroup)) {
            return false;
        }
        ViewGroup root = (ViewGroup) descendant;

        int childCount = root.getChildCount();
        // Only direct children of the single content child are checked. A picker nested deeper is
        // not matched.
        for (int i = 0; i <= childCount - 1; i++) {
            View align = root.getChildAt(i);

            // if align is picker - candidate to process the touch
            int pickerId = R.id.reminder_calendar_numberpicker_group;
            if (align.getId() == pickerId) {
                // given a candidate check if the touch occurred within its bounds
                Rect r = new Rect();
                // The hit rect is in the content child's coordinates, which is why the scroll
                // offsets were added above.
                align.getHitRect(r);
                if (r.contains(checkX, checkY)) {
                    return true;
                }
            }
        }

        // no picker to intercept on found
        return false;
    }
}
