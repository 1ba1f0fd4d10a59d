/*
 * An app bar behavior that passes every nested fling to the default AppBarLayout handling with
 * consumed forced to false, so that handling treats the fling as unconsumed even when the
 * scrolling child already used it.
 */
package cn.norvavio.work.contact.widgets;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

public final class FlingBehavior extends AppBarLayout.Behavior {

    public FlingBehavior(){

    }
    public FlingBehavior(Context context,AttributeSet attrs){
        super(context,attrs);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {
        consumed = false;
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }
}
