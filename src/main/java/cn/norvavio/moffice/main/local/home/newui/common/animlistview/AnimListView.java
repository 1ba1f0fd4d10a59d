/*
 * A ListView that rejects all touch input while its animating flag is set, and that stores a
 * runnable to run when an animation ends.
 */
package cn.norvavio.moffice.main.local.home.newui.common.animlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class AnimListView extends ListView {

	public AnimListView(Context context) {
		super(context);
	}

	public AnimListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private boolean animating;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// While animating, events never reach the list. Returning false tells the parent the touch
		// was not consumed.
		return !animating && super.dispatchTouchEvent(event);
	}

	private Runnable animEndCallback;

	public void setAnimEndCallback(Runnable endCallback) {
		this.animEndCallback = endCallback;
	}
}
