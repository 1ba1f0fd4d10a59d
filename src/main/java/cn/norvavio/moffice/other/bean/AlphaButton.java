/*
 * Button that dims itself by state: each drawable-state refresh picks an alpha from its enabled
 * and pressed state, and draw renders the button through an alpha layer covering its bounds
 * whenever that value is below full opacity.
 */
package cn.norvavio.moffice.other.bean;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * 按钮响应后显示遮罩效果.
 * 
 */
public class AlphaButton extends Button {
	/**
	 * 默认不显示遮罩.
	 */
	protected int alpha = 255;

	public AlphaButton(Context context) {
		super(context);
	}

	public AlphaButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AlphaButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void draw(Canvas canvas) {
		// At 255 no layer is made, so an enabled, unpressed button draws as a plain Button.
		if (255 != alpha) {
			canvas.saveLayerAlpha(0, 0,
					getWidth(), getHeight(), alpha, 20);
		}
		
		super.draw(canvas);
	}

	@Override
	public void refreshDrawableState() {
		// Pressed gives 76 of 255, about 30% opacity; disabled gives 71, about 28%.
		if (isEnabled()) {
			if (isPressed()) {
				alpha = 76;
			} else {
				alpha = 255;
			}
		} else {
			alpha = 71;
		}
		super.refreshDrawableState();
		// Both this view and its parent are invalidated so the new alpha shows at once.
		invalidate();
		if (getParent() != null)
			((View) getParent()).invalidate();
	}
};
