/*
 * ListView that measures to the full height of its content instead of the height its parent
 * offers, and can be told to turn down touch-down events.
 */
package cn.norvavio.moffice.other.bean;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 处理不规范的ListView对象.
 * 
 */
public class SpecialListView extends ListView {
	/**
	 * 忽略ActionDown事件.
	 */
	private boolean ignoreActionDown = false;
	
	public SpecialListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public SpecialListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SpecialListView(Context context) {
		super(context);
	}
	
	/**
	 * 判断是否忽略ActionDown事件.
	 */
	public boolean isIgnoringActionDown() {
		return ignoreActionDown;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's height spec is dropped: AT_MOST with size 536870911 (Integer.MAX_VALUE >> 2
		// after getSize) lets ListView measure every row and take their total height.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(Integer.MAX_VALUE >> 2), MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false for ACTION_DOWN makes the list decline that gesture while the flag is
		// set; other actions still go to ListView.
		if (isIgnoringActionDown() && event.getAction() == MotionEvent.ACTION_DOWN)
			return false;
		return super.onTouchEvent(event);
	}
	
	/**
	 * 设置忽略ActionDown事件.
	 * @param ignore	是否忽略
	 */
	public void setNeedIgnoreActionDown(boolean ignore) {
		ignoreActionDown = ignore;
	}
};
