/*
 * Horizontal scroll view that snaps between closed (scrolled to 0) and open (scrolled to the ad
 * width) when the finger lifts, and reports each switch to its listener. The open width comes from
 * AdSizeHelper.getAdHeight for the screen width and is recomputed on configuration changes.
 */
package cn.norvavio.moffice.main;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import cn.norvavio.moffice.other.DeviceUtil;
import cn.norvavio.moffice.util.AdSizeHelper;

/**
 * 滚动视图控件，增加监听，增加手势打开/关闭功能。
 * 
 */
public class ToggleAdHorizontalScrollView extends HorizontalScrollView {

	public interface OnMoveListener {
		void onClose();
		void onOpen();
	}

	/**
	 * Starts closed, matching the initial scroll of 0.
	 */
	private boolean closed = true;
	private OnMoveListener moveListener;
	private int adWidth;

	public ToggleAdHorizontalScrollView(Context context) {
		super(context);
		updateAdWidth(context);
	}

	public ToggleAdHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		updateAdWidth(context);
	}

	public ToggleAdHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		updateAdWidth(context);
	}

	private void updateAdWidth(final Context context) {
		adWidth = AdSizeHelper.getAdHeight(getContext(), DeviceUtil.getScreenWidth(getContext()));
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateAdWidth(getContext());
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		// On lift or cancel an open view always closes, however far it was dragged, and a closed
		// view with any scroll above 0 opens. Example: closed and dragged 5 px snaps to adWidth.
		// Returning false here skips the base class handling, so no fling runs after a snap.
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			if (!closed) {
				this.smoothScrollTo(0, 0);
				closed = true;
				if (moveListener != null) {
					moveListener.onClose();
				}
				return false;
			} else if (closed && this.getScrollX() > 0) {
				closed = false;
				this.smoothScrollTo(adWidth, 0);
				if (moveListener != null) {
					moveListener.onOpen();
				}
				return false;
			}
		}
		return super.onTouchEvent(ev);
	}

	public void setOnMoveListener(OnMoveListener listener) {
		moveListener = listener;
	}
}
