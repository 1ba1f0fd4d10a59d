/*
 * Provides three implementations of android.support.v7.widget.a.b that present a RecyclerView
 * child at an offset dX, dY. Class b hands the offsets to ag and resets them to zero in a(View).
 * Class c_2 extends b and, while the item is active, passes ag.f a value one above the largest
 * ag.s value among the other children; it saves the view's own value in a tag and restores it in
 * a(View). Class a instead draws the child itself onto the canvas, translated, and toggles its
 * visibility.
 */
package android.support.v7.widget.a;

import android.graphics.Canvas;
import android.support.v4.view.ag;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class c
{
  static class b
    implements android.support.v7.widget.a.b
  {
    @Override
    public void a(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive)
    {
      ag.a(view, dX);
      ag.b(view, dY);
    }
    
    @Override
    public void a(View view)
    {
      ag.a(view, 0.0F);
      ag.b(view, 0.0F);
    }
    
    @Override
    public void b(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {}
    
    @Override
    public void b(View view) {}
  }
  
  static class a
    implements android.support.v7.widget.a.b
  {
    /**
     * save and restore keep the translation from affecting anything drawn on the canvas
     * afterwards.
     */
    private void a(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY)
    {
      canvas.save();
      canvas.translate(dX, dY);
      recyclerView.drawChild(canvas, view, 0L);
      canvas.restore();
    }
    
    @Override
    public void a(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive)
    {
      // Action state 2 is drawn by b instead, so each state is drawn in exactly one of the two
      // callbacks.
      if (actionState != 2) {
        a(canvas, recyclerView, view, dX, dY);
      }
    }
    
    @Override
    public void a(View view)
    {
      view.setVisibility(0);
    }
    
    @Override
    public void b(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive)
    {
      if (actionState == 2) {
        a(canvas, recyclerView, view, dX, dY);
      }
    }
    
    @Override
    public void b(View view)
    {
      view.setVisibility(4);
    }
  }
  
  static class c_2
    extends b
  {
    /**
     * Returns the largest ag.s value among children other than view, or 0 when there are none or
     * none exceed 0; for example, siblings at 2 and 4 give 4, so the active view is given 5.
     */
    private float a(RecyclerView recyclerView, View view)
    {
      int childCount = recyclerView.getChildCount();
      float maxElevation = 0.0F;
      for (int index = 0; index < childCount; index++)
      {
        View child = recyclerView.getChildAt(index);
        if (child != view)
        {
          float elevation = ag.s(child);
          if (elevation > maxElevation) {
            maxElevation = elevation;
          }
        }
      }
      return maxElevation;
    }
    
    @Override
    public void a(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive)
    {
      // Lift the active item above its siblings, remembering its previous elevation
      if ((isCurrentlyActive) && (view.getTag(android.support.v7.f.a.b.item_touch_helper_previous_elevation) == null))
      {
        Float previousElevation = ag.s(view);
        ag.f(view, 1.0F + a(recyclerView, view));
        view.setTag(android.support.v7.f.a.b.item_touch_helper_previous_elevation, previousElevation);
      }
      super.a(canvas, recyclerView, view, dX, dY, actionState, isCurrentlyActive);
    }
    
    @Override
    public void a(View view)
    {
      Object tag = view.getTag(android.support.v7.f.a.b.item_touch_helper_previous_elevation);
      if ((tag != null) && ((tag instanceof Float))) {
        ag.f(view, ((Float)tag).floatValue());
      }
      // Clearing the tag lets the next activation save a fresh value.
      view.setTag(android.support.v7.f.a.b.item_touch_helper_previous_elevation, null);
      super.a(view);
    }
  }
}
