/*
 * Draws a line of the configured color and stroke width beneath each attached child of a
 * RecyclerView, and reserves a bottom gap of that stroke width under each item so the line sits
 * between rows. setInsets moves the line's ends by amounts given in dp, and setSkipLast leaves out
 * the last attached child.
 */
package cn.norvavio.work.base.widget.adapter.section;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

public class SectionDividerDecoration extends RecyclerView.ItemDecoration
{
   private final Paint paint;
   private Context context;
   private float leftInset;
   private float rightInset;
   private boolean skipFirst = false;
   private boolean skipLast = false;
   public SectionDividerDecoration(Context context, int color, float strokeWidth)
   {
      this.context = context;
      paint = new Paint();
      paint.setColor(color);
      paint.setStrokeWidth(strokeWidth);
   }

   /**
    * Skips the last child currently attached, which is the last visible row and not necessarily
    * the adapter's last item.
    */
   public void setSkipLast(){
      skipLast = true;
   }
   /**
    * Converts dp to pixels with the display density, so at density 2.0 an inset of 8 becomes 16
    * pixels.
    */
   public void setInsets(int left, int right)
   {
      leftInset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, left, context.getResources().getDisplayMetrics());
      rightInset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, right, context.getResources().getDisplayMetrics());
   }

   @Override
   public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state)
   {
      // Half the stroke width, truncated, centers the line in the gap that getItemOffsets
      // reserves: a 4 px stroke is drawn at bottom + 2 and covers bottom to bottom + 4.
      int dividerWidth = (int) (paint.getStrokeWidth() / 2);
      for (int i = 0; i < parent.getChildCount(); i++)
      {
         if (skipFirst && i == 0) {
            continue;
         }
         if (skipLast && i == parent.getChildCount()-1) {
            continue;
         }
         View child = parent.getChildAt(i);
         if(((RecyclerView.LayoutParams)child.getLayoutParams()).getViewLayoutPosition() < state.getItemCount()) {
            float startX = child.getLeft() + leftInset;
            float startY = child.getBottom() + dividerWidth;
            float endX = child.getRight() + rightInset;
            float endY = child.getBottom() + dividerWidth;
            c.drawLine(startX, startY, endX, endY, paint);
         }
      }
   }

   @Override
   public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
   {
      if(((RecyclerView.LayoutParams)view.getLayoutParams()).getViewLayoutPosition() < state.getItemCount())
         outRect.set(0, 0, 0, (int) paint.getStrokeWidth());
      else
         outRect.setEmpty();
   }


}
