/*
 * FrameLayout that draws each child through an alpha layer sized to that child's bounds; setAlpha
 * stores the level and redraws, and 255, the starting value, skips the layer.
 */
package cn.norvavio.moffice.other.bean;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 透明的FrameLayout.
 * 
 */
public class AlphaFrameLayout extends FrameLayout {
	private int alpha = 255;

	public AlphaFrameLayout(Context context) {
		super(context);
	}

	public AlphaFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AlphaFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean drawChild;
		if (255 != alpha) {
			// The canvas is restored to this save count after the child draws, so the alpha
			// applies to that child alone and no layer state carries over to later siblings.
			final int sc = canvas.saveLayerAlpha(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), alpha, Canvas.ALL_SAVE_FLAG);

			drawChild = super.drawChild(canvas, child, drawingTime);

			canvas.restoreToCount(sc);
		} else {
			drawChild = super.drawChild(canvas, child, drawingTime);
		}

		return drawChild;
	}


	/**
	 * An int overload separate from View.setAlpha(float); it changes only how children are drawn,
	 * not this view's own alpha property.
	 */
	public void setAlpha(int alpha) {
		this.alpha = alpha;
		invalidate();
	}

}
