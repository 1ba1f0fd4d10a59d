/*
 * A HorizontalScrollView that limits horizontal overscroll to a fixed 100 dp, whatever limit the
 * framework passes in. The limit is worked out once, in each constructor, from the screen density.
 */
package cn.norvavio.cloud.ui.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.HorizontalScrollView;

public class BouncyHorizontalScrollView extends HorizontalScrollView {

    private int overScrollLimit;
    private Context context;

    public BouncyHorizontalScrollView(Context context) {
        super(context);
        this.context = context;
        computeOverScrollLimit();
    }

    public BouncyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        computeOverScrollLimit();
    }

    public BouncyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        computeOverScrollLimit();
    }

    private void computeOverScrollLimit() {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Converts 100 dp to pixels; a density of 2.0 gives 200 px.
        overScrollLimit = (int)(100f * displayMetrics.density);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Only the horizontal limit is replaced; vertical overscroll passes through unchanged.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, overScrollLimit, maxOverScrollY, isTouchEvent);
    }
}
