/*
 * Draws separator lines between RecyclerView rows and reserves matching gaps below them: thin
 * lines under most rows, a thicker one above the final row, and nothing under the final row.
 * getItemOffsets makes the room and onDraw paints into it, so the widths in both methods must stay
 * equal.
 */
package cn.norvavio.work.base.webview.pub;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.norvavio.work.base.R;

public final class DividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();

    public DividerDecoration(Context context) {
        this.paint.setColor(context.getResources().getColor(R.color.recycler_view_item_line));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // One less than the attached child count, so the loop never draws under the last visible
        // child.
        int childCount = parent.getChildCount() - 1;

        for(int i = 0; i < childCount; ++i) {
            // The second-to-last visible child gets the 8px stroke, and every earlier child gets
            // 2px.
            if(i != childCount - 1) {
                this.paint.setStrokeWidth(2.0F);
            } else {
                this.paint.setStrokeWidth(8.0F);
            }

            // Half the stroke width, so the line is centred in the gap: 2px gives 1 and 8px gives
            // 4, which fills bottom to bottom+2 or bottom+8.
            int posY = (int)((double)this.paint.getStrokeWidth() / 2.0D);
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)child.getLayoutParams();
            // Checks the adapter position as well, so no line is drawn under the final item.
            if(layoutParams.getViewLayoutPosition() < state.getItemCount() - 1) {
                c.drawLine((float)child.getLeft(), (float)(child.getBottom() + posY), (float)child.getRight(), (float)(child.getBottom() + posY), this.paint);
            }
        }

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)view.getLayoutParams();
        int position = params.getViewLayoutPosition();
        // Row gaps are 2px for earlier rows, 8px for the row at getItemCount() - 2, and none after it. This
        // matches the strokes drawn above.
        if(position < state.getItemCount() - 2) {
            // With three items, position 0 takes this branch, position 1 takes the 8px branch and
            // position 2 the empty one; with two items, position 0 already takes the 8px branch.
            outRect.set(0, 0, 0, 2);
        } else if(position == state.getItemCount() - 2) {
            outRect.set(0, 0, 0, 8);
        } else {
            outRect.setEmpty();
        }

    }
}
