/*
 * Spaces and draws grid dividers between RecyclerView items with the theme's list divider
 * drawable. getItemOffsets uses getSpanCount, isLastRow and isLastColumn to reserve a right gap
 * the drawable's width and a bottom gap its height, dropping one of them at the grid's edge.
 * onDraw paints a strip of the drawable below each attached child. Only grid and staggered grid
 * layout managers are recognized; under any other manager, every item gets both gaps.
 */
package cn.norvavio.work.appmarket.schedule.calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class DividerItemDecoration extends  RecyclerView.ItemDecoration {
    private static final int[] ATTRS = new int[] {android.R.attr.listDivider };
    private Drawable    divider;

    public DividerItemDecoration(Context context) {
        // The TypedArray is recycled as soon as the drawable is read from index 0, the listDivider
        // attribute.
        TypedArray array = context.obtainStyledAttributes(ATTRS);
        divider = array.getDrawable(0);
        array.recycle();
    }

    /**
     * Span count of a grid or staggered grid manager; -1 for any other manager or for none.
     */
    private int getSpanCount(RecyclerView parent) {
        // 列数
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {

            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    /**
     * For a grid or vertical staggered grid, positions at or past the item count rounded down to a
     * multiple of spanCount count as last row: 10 items and 3 spans give a cutoff of 9, so only
     * position 9 qualifies. A horizontal staggered grid instead flags each position where pos + 1
     * is a multiple of spanCount.
     */
    private boolean isLastRow(RecyclerView parent, int pos, int spanCount,
                              int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            childCount = childCount - childCount % spanCount;
            if (pos >= childCount)// 如果是最后一行，则不需要绘制底部
                return true;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager)
                    .getOrientation();
            // StaggeredGridLayoutManager 且纵向滚动
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                childCount = childCount - childCount % spanCount;
                // 如果是最后一行，则不需要绘制底部
                if (pos >= childCount)
                    return true;
            } else {
                // StaggeredGridLayoutManager 且横向滚动
                // 如果是最后一行，则不需要绘制底部
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Mirror of isLastRow with the two tests swapped: grid and vertical staggered grid use the pos
     * + 1 multiple test (position 6 with 7 spans), while a horizontal staggered grid uses the
     * rounded-down item count cutoff.
     */
    private boolean isLastColumn(RecyclerView parent, int pos,
            int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // 如果是最后一列，则不需要绘制右边
            if ((pos + 1) % spanCount == 0) {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager)
                    .getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                // 如果是最后一列，则不需要绘制右边
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            } else {
                childCount = childCount - childCount % spanCount;
                // 如果是最后一列，则不需要绘制右边
                if (pos >= childCount)
                    return true;
            }
        }
        return false;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawDividers(c, parent);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The count comes from the adapter rather than the attached children, so the edge tests
        // see the whole list; the adapter must be set.
        int spanCount = getSpanCount(parent);
        int childCount = parent.getAdapter().getItemCount();

        int itemPosition = parent.getChildAdapterPosition(view);
        // Last row is tested first, so an item that is both in the last row and in the last column
        // still gets a right gap.
        if (isLastRow(parent, itemPosition, spanCount, childCount)) // 如果是最后一行，则不需要绘制底部
        {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
        else if (isLastColumn(parent, itemPosition, spanCount, childCount)) // 如果是最后一列，则不需要绘制右边
        {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(),
                    divider.getIntrinsicHeight());
        }
    }

    /**
     * Each strip starts at the child's left margin edge and runs past its right margin by the
     * divider width, so it also reaches across the right gap reserved in getItemOffsets. It is the
     * divider's intrinsic height tall and sits just below the bottom margin.
     */
    public void drawDividers(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();

            final int left = child.getLeft() - params.leftMargin;
            final int right = child.getRight() + params.rightMargin
                    + divider.getIntrinsicWidth();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
