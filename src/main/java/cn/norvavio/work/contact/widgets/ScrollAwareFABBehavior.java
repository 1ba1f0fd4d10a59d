/*
 * Scales and fades a floating action button according to its vertical position in the window,
 * measured against the largest bottom edge its dependency view has reached. Each time the
 * dependency changes, that largest bottom is updated first and the FAB is then rescaled from it.
 */
package cn.norvavio.work.contact.widgets;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

@SuppressWarnings("UnusedDeclaration")
public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {
    private static final Interpolator interpolator = new android.support.v4.view.animation.FastOutSlowInInterpolator();
    private int maxBottom = 0;

    /**
     * The context and attributes are ignored; this two-argument form is the one CoordinatorLayout
     * uses when a behavior is declared in XML.
     */
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super();
    }

    private void updateScaleAndAlpha(FloatingActionButton fab) {
        int[] leftTop = new int[2];
        fab.getLocationInWindow(leftTop);
        // integer arithmetic: three quarters and half of the largest bottom seen so far
        float scaleEnd = maxBottom * 3 / 4;
        float scaleStart = maxBottom / 2;
        // Example: maxBottom 800 gives start 400 and end 600, so a FAB top at y 500 gets 0.5 scale
        // and alpha, and at y 600 or lower on screen it is full size.
        float fraction = (leftTop[1] - scaleStart) / (scaleEnd - scaleStart);
        if (leftTop[1] < scaleEnd) {
            fab.setScaleX(fraction);
            fab.setScaleY(fraction);
            fab.setAlpha(fraction);
        } else {
            fab.setScaleX(1f);
            fab.setScaleY(1f);
            fab.setAlpha(1f);
        }
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionButton fab, View dependency) {
        // Keeps the largest bottom seen, so the thresholds only grow as the dependency moves.
        maxBottom = maxBottom > dependency.getBottom() ? maxBottom : dependency.getBottom();
        updateScaleAndAlpha(fab);
        return super.onDependentViewChanged(parent, fab, dependency);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, FloatingActionButton fab, View child, View target, int nestedScrollAxes) {
        // 2 is the vertical scroll axis, so every vertical nested scroll is accepted regardless of
        // the default behavior.
        return nestedScrollAxes == 2 || super.onStartNestedScroll(parent, fab, child, target, nestedScrollAxes);
    }
}
