/*
 * A horizontal scroll view that widens how far its content may be over-scrolled past either edge
 * to 100 density-independent pixels. It does this by putting its own limit in place of the
 * horizontal over-scroll allowance on each over-scroll step. Every constructor computes the limit
 * once from the screen density, and each overScrollBy call then reads it.
 */
package cn.norvavio.work.contact.widgets.pathgallery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 代理HorizontalScrollView的overScroll方法，改变其相对滚动时的可滚动距离
 */
public class BouncyHorizontalScrollView extends HorizontalScrollView {

    private Context context;
    /**
     * Horizontal over-scroll limit in physical pixels. It is set once per instance in
     * initOverScroll.
     */
    private int maxOverScrollDistance;

    public BouncyHorizontalScrollView(final Context context) {
        super(context);
        this.context = context;
        initOverScroll();
    }

    public BouncyHorizontalScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initOverScroll();
    }

    public BouncyHorizontalScrollView(final Context context,
                                      final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initOverScroll();
    }

    private void initOverScroll() {
        final float density = context.getResources().getDisplayMetrics().density;
        // Scales 100 by the display density. For example, a density of 2.0 gives 200 px, and 1.5
        // gives 150 px.
        maxOverScrollDistance = (int) (100 * density);
    }

    @Override
    protected boolean overScrollBy(final int deltaX, final int deltaY,
                                   final int scrollX, final int scrollY,
                                   final int scrollRangeX, final int scrollRangeY,
                                   final int maxOverScrollX, final int maxOverScrollY,
                                   final boolean isTouchEvent) {
        // Only the horizontal allowance is replaced, while the vertical one passes through
        // unchanged. The base class still does the actual clamping and the over-scroll
        // bookkeeping.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollDistance, maxOverScrollY, isTouchEvent);
    }
}
