/*
 * Draws each child through its own offscreen layer when the layout alpha is anything other than
 * 255, so each child fades as one image instead of each of its drawing calls blending separately.
 * setAlpha stores the value and invalidates, and drawChild reads it on the next drawing pass.
 */
package cn.norvavio.work.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 实现了可整体得透明度的LinearLayout
 */
public class AlphaLinearLayout extends LinearLayout {
    /**
     * Layer alpha used by drawChild. 0xff means fully opaque and takes the direct drawing path
     * without a layer.
     */
    private int alpha = 0xff;
    private boolean enabled = true;
    @SuppressWarnings("unused")
	public AlphaLinearLayout(Context context) {
        super(context);
    }

    @SuppressWarnings("unused")
	public AlphaLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
	public AlphaLinearLayout(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.ViewGroup#drawChild(android.graphics.Canvas,
     * android.view.View, long)
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean ret = false;
        // The layer covers only the child's rectangle. restoreToCount then composites it back at
        // the stored alpha.
        if (0xff != alpha) {
            int count = canvas.saveLayerAlpha(child.getLeft(), child.getTop(),
                    child.getRight(), child.getBottom(), alpha,
                    Canvas.ALL_SAVE_FLAG);
            ret = super.drawChild(canvas, child, drawingTime);
            canvas.restoreToCount(count);
        } else {
            ret = super.drawChild(canvas, child, drawingTime);
        }
        return ret;
    }
    
    /**
	 * Set layout alpha [0, 255]
	 * @param alpha
	 */
	public void setAlpha(int alpha) {
		this.alpha = alpha;
		// Redraws so that drawChild picks up the new value.
		invalidate();
	}
	
}
