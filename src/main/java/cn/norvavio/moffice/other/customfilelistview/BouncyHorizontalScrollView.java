/*
 * HorizontalScrollView that lets content be dragged or flung up to 100 dp past its horizontal
 * edges, whatever limit the framework passes in; vertical overscroll is left as given.
 */
package cn.norvavio.moffice.other.customfilelistview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class BouncyHorizontalScrollView extends HorizontalScrollView {
    private int maxOverScrollDistance;
    private Context context;

    public BouncyHorizontalScrollView(Context context) {
        super(context);
        // Stored before init, which reads the display density from it; all three constructors
        // follow this order.
        this.context = context;
        init();
    }

    public BouncyHorizontalScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        init();
    }

    public BouncyHorizontalScrollView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.context = context;
        init();
    }

    private void init() {
        // Converts 100 dp to pixels and truncates the result, so a density of 2.625 gives 262.
        this.maxOverScrollDistance = (int) (this.context.getResources().getDisplayMetrics().density * 100.0f);
    }

    @Override
    @SuppressLint({"NewApi"})
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, this.maxOverScrollDistance, maxOverScrollY, isTouchEvent);
    }
}
