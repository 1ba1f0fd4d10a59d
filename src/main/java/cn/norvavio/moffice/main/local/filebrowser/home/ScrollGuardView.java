/*
 * A pager that decides whether a touched child should keep a horizontal swipe. It walks the view
 * tree under the touch point. It reports "can scroll" only when the hit path passes through the
 * group with id scroll_ad_container_parent, so the pager leaves swipes there to that content.
 */
package cn.norvavio.moffice.main.local.filebrowser.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.norvavio.moffice.other.pager.ViewPager;
import cn.norvavio.moffice.res.R;

/**
 * Pager that treats touches on the scrolling ad container as scrollable content,
 * so the pager does not take those swipes.
 */
public class ScrollGuardView extends ViewPager {

    public ScrollGuardView(Context context) {
        super(context);
    }

    @Override
    protected boolean canScrollChild(View v, boolean checkV, int direction, int x,
                                     int y) {
        if (v instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) v;
            int scrollX = v.getScrollX();
            int scrollY = v.getScrollY();
            final int count = group.getChildCount();
            // Children are checked from last to first, matching drawing order, so the view drawn
            // on top gets the touch first.
            for (int i = count - 1; i >= 0; i--) {
                final View child = group.getChildAt(i);
                // The touch is shifted by the group's scroll offset before hit-testing. For
                // example, x 50 with scrollX 100 hits a child spanning 120 to 200.
                if (x + scrollX >= child.getLeft()
                        && x + scrollX < child.getRight()
                        && y + scrollY >= child.getTop()
                        && y + scrollY < child.getBottom()) {
                    // The recursive call passes child-local coordinates; in the example above that
                    // is 50 + 100 - 120 = 30. The direction and checkV arguments are forwarded but
                    // not otherwise used.
                    if (group.getId() == R.id.scroll_ad_container_parent
                            || canScrollChild(child,
                            true, direction, x + scrollX - child.getLeft(),
                            y + scrollY - child.getTop())) {
                        return true;
                    }

                }
            }
        }
        return false;
    }
}
