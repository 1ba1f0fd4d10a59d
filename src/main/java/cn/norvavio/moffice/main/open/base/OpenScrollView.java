/*
 * ScrollView that reports, through a single ScrollCallback, only changes between being at the top
 * and being scrolled away from it.
 */
package cn.norvavio.moffice.main.open.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class OpenScrollView extends ScrollView {
    /**
     * NORMAL is only the starting value; onScrollChanged sets TOP or SCROLL, so the first scroll
     * event of either kind always reports.
     */
    private ScrollState scrollState = ScrollState.NORMAL;
    private ScrollCallback scrollCallback;

    public OpenScrollView(Context context) {
        super(context);
    }

    public OpenScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OpenScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        ScrollState currState = t == 0 ? ScrollState.TOP : ScrollState.SCROLL;
        // Example: moving from 0 to 40 to 120 reports SCROLL once, and coming back to 0 reports
        // TOP. The state updates even with no callback set, so a callback set later only hears the
        // next change.
        if (scrollState != currState) {
            scrollState = currState;
            if (null != scrollCallback) {
                scrollCallback.onScrollStateChanged(scrollState);
                System.out.println(scrollState);
            }
        }
    }

    public void setScrollCallback(ScrollCallback callback) {
        this.scrollCallback = callback;
    }

    public enum ScrollState {
        TOP, NORMAL, SCROLL
    }

    public interface ScrollCallback {
        public void onScrollStateChanged(ScrollState state);
    }
}
