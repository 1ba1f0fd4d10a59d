/*
 * Widens the limit on how far this horizontal scroller may be pulled past either edge. The limit
 * is computed once, in every constructor, from screen density. It is then substituted for the
 * caller's value on each over-scroll request.
 */
package cn.norvavio.cloud.widget.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 可回弹的HorizontalScrollView
 */
public class BouncyHorizontalScrollView extends HorizontalScrollView {
	
	private Context context;
	/** 回弹的距离 */
	private int overScrollDistance;
	
	public BouncyHorizontalScrollView(Context context) {
		super(context);
		this.context = context;
		
		initOverScrollDistance();
	}
	
	public BouncyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		
		initOverScrollDistance();
	}
	
	public BouncyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		initOverScrollDistance();
	}
	
	/** 初始化水平方向回弹距离 */
	private void initOverScrollDistance() {
		// This is 100 density-independent pixels converted to pixels. For example, density 2.0
		// gives 200 and density 1.5 gives 150; the cast truncates any fraction.
		this.overScrollDistance = (int)(context.getResources().getDisplayMetrics().density * 100);
	}
	
	@SuppressLint("NewApi")
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
			int scrollRangeX, int scrollRangeY, int maxOverScrollX,
			int maxOverScrollY, boolean isTouchEvent) {
		// Only the horizontal limit is replaced: the incoming maxOverScrollX is ignored and the
		// vertical limit passes through unchanged.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				overScrollDistance, maxOverScrollY, isTouchEvent);
	}

}
