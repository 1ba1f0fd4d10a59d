package cn.norvavio.moffice.other.bean;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 自动改变透明度的一组控件的父类.
 * 
 */
public class SelectorAlphaViewGroup extends AlphaFrameLayout {
	
	public SelectorAlphaViewGroup(Context context) {
		super(context);
	}

	public SelectorAlphaViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadEnabledState(attrs);
	}

	public SelectorAlphaViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadEnabledState(attrs);
	}
	
	/**
	 * 使能状态用于显示透明度.
	 * @param attrs	xml属性集
	 */
	private void loadEnabledState(AttributeSet attrs) {
		if (attrs != null) {
			// The alpha change is driven by the enabled state, so load it early
			boolean enabled = attrs.getAttributeBooleanValue(null, "enabled", true);
			setEnabled(enabled);
		}
	}

	/**
	 * Pressed gives 76, disabled 71, otherwise 255, which AlphaFrameLayout draws without a layer.
	 */
	@Override
	public void refreshDrawableState() {
		if (isEnabled()) {
			int alpha = 255;
			if (isPressed()) {
				alpha = 76;
			}
			setAlpha(alpha);
		} else {
			// Select a 28% alpha value
			setAlpha(71);
		}
		super.refreshDrawableState();
	}
}
