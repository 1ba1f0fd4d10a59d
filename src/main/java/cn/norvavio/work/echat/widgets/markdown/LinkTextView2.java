/*
 * A TextView that clicks ClickableSpans itself on a short tap and passes other touches to Touch
 * for scrolling.
 */
package cn.norvavio.work.echat.widgets.markdown;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

public class LinkTextView2 extends TextView {
    private long lastDownTime;
    public LinkTextView2(Context context) {
        super(context);
    }

    /**
     * DOWN and UP are mapped to a character offset by removing the total padding and adding the
     * scroll offset. For example, x 50 with 10 px left padding and no scroll becomes 40. The span
     * lookup requires getText() to be a Spannable.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean touched = false;
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            x -= this.getTotalPaddingLeft();
            y -= this.getTotalPaddingTop();
            x += this.getScrollX();
            y += this.getScrollY();

            Layout layout = this.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] links = ((Spannable)this.getText()).getSpans(off, off, ClickableSpan.class);

            // With no span under the finger, the event still goes to Touch but false is returned,
            // so on DOWN the view does not take the rest of the gesture.
            if (links.length == 0) {
                Touch.onTouchEvent(this, (Spannable) this.getText(), event);
            } else {
                touched = true;
                if (action ==MotionEvent.ACTION_UP) {

                    // A press held longer than the long-press timeout, measured from the recorded
                    // DOWN time, is not a click, and false is returned.
                    if (System.currentTimeMillis() - lastDownTime > ViewConfiguration.getLongPressTimeout()) {
                        touched = false;
                    } else {
                        String url ;
                        if (links[0] instanceof URLSpan) {
                            url = ((URLSpan) links[0]).getURL();
                        }

                        links[0].onClick(this);
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    lastDownTime = System.currentTimeMillis();
                }
            }
        } else {
            // Moves, cancels and other actions return whatever Touch decides.
            touched = Touch.onTouchEvent(this, (Spannable) this.getText(), event);
        }
        return touched;
    }
}
