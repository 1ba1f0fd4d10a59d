/*
 * Enlarges a view by a pixel amount: its fixed height, the fixed height of each View ancestor up
 * to the root and its top padding all grow by the same value, so the added space sits above the
 * existing content. With null layout params nothing changes, not even the padding.
 */
package cn.norvavio.moffice.other.contextmenu;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class ViewHeightAdjuster {
    public static void growViewHeight(View view, int heightAdjustment) {
        if (view != null) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams != null) {
                // Only positive heights change, so MATCH_PARENT, WRAP_CONTENT and 0 are skipped.
                // With height 100, a parent of 300 and an adjustment of 24, they become 124 and
                // 324, and the top padding rises by 24.
                if (layoutParams.height > 0) {
                    layoutParams.height += heightAdjustment;
                    view.setLayoutParams(layoutParams);
                }

                ViewParent parent = view.getParent();
                while (parent != null) {
                    if (parent instanceof View) {
                        ViewGroup.LayoutParams layout = ((View) parent).getLayoutParams();
                        if (layout != null && layout.height > 0) {
                            layout.height += heightAdjustment;
                            ((View) parent).setLayoutParams(layout);
                        }
                    }
                    parent = parent.getParent();
                }

                view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + heightAdjustment,
                        view.getPaddingRight(), view.getPaddingBottom());
            }
        }
    }
}
