/*
 * Lets an optional listener claim a whole touch gesture before the children see it.
 */
package cn.norvavio.moffice.main.framework.pad.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 用于区分Fragment内容区域和背景区域的触摸事件。
 */
public class IFrameLayout extends FrameLayout {
	public IFrameLayout(Context context) {
		super(context);
	}
	public IFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public IFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The choice is made only on ACTION_DOWN and kept in consumed for the rest of the gesture.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			consumed = (contentTouchInterceptor != null ? contentTouchInterceptor.onTouch(this, event) : false);
		}
		
		// While consumed is true, each event returns true without reaching the children; with no
		// interceptor, events dispatch normally.
		return (consumed ? true : super.dispatchTouchEvent(event));
	}

	public void setContentTouchIntercetper(OnTouchListener touchListener) {
		this.contentTouchInterceptor = touchListener;
	}

	private View.OnTouchListener contentTouchInterceptor;
	private boolean consumed;
}
