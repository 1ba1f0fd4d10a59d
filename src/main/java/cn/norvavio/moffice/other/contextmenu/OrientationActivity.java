/*
 * Activity layer that detects orientation changes and reports them to registered listeners in two
 * steps. onConfigurationChanged compares the new orientation with the stored one. On a change it
 * calls onOrientationChanged on each listener and attaches a global layout listener. The next
 * layout pass calls onOrientationSettled and detaches that listener. onCreate seeds the stored
 * value so the first comparison has a baseline. The constructor also builds a Handler whose
 * messages are logged and passed to the overridable handleMessage2.
 */
package cn.norvavio.moffice.other.contextmenu;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewTreeObserver;

import cn.norvavio.moffice.util.LogUtil;

import java.util.Vector;

public class OrientationActivity extends TimedActivity implements ViewTreeObserver.OnGlobalLayoutListener {

	private static final String TAG = null;

	public interface OrientationListener {
		/**
		 * 方向即将改变时，通知
		 */
		void onOrientationChanged(int orientation);

		/**
		 * 方向稳定后，通知
		 */
		void onOrientationSettled(int orientation);
	}

	/**
	 * Last orientation seen; getOrientation also overwrites it from the current resources.
	 */
	private int orientation;

	private Vector<OrientationListener> orientationListeners = new Vector<OrientationListener>(); // 自定义方向监听器

	private Handler handler;

	public OrientationActivity() {
		ClickTracker.markStartTime();
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				LogUtil.logWarn(TAG, "handle message:" + msg.what);
				return handleMessage2(msg);
			}

		});
	}

	/**
	 * 方向即将改变时，通知
	 */
	private void notifyOrientationChanged(int orientation) {
		for (OrientationListener listener : orientationListeners) {
			listener.onOrientationChanged(orientation);
		}
	}

	/**
	 * 方向稳定后，通知
	 */
	private void notifyOrientationSettled(int orientation) {
		for (OrientationListener listener : orientationListeners) {
			listener.onOrientationSettled(orientation);
		}
	}

	/**
	 * Gets the orientation
	 */

	public int getOrientation() {
		// Reading the orientation has a side effect: it refreshes the stored value, which changes
		// what the next onConfigurationChanged compares against.
		orientation = getResources().getConfiguration().orientation;
		return orientation;
	}

	/**
	 * 添加方向监听器
	 */
	public void addOrientationListener(OrientationListener listener) {
		// Null is ignored; duplicates are not filtered, and each added copy is notified.
		if (listener != null) {
			orientationListeners.add(listener);
		}
	}

	/**
	 * The default consumes every message by returning true; subclasses override it to act on
	 * messages.
	 */
	public boolean handleMessage2(Message msg) {
		return true;
	}

	/**
	 * 移除方向监听器
	 */
	public void removeOrientationListener(OrientationListener listener) {
		orientationListeners.remove(listener);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfigure) {
		super.onConfigurationChanged(newConfigure);

		// 与当前记录状态比较，判断orientation是否发生变化
		if (orientation != newConfigure.orientation) {
			// 更新记录状态
			orientation = newConfigure.orientation;
			// 主动通知orientation发生变化
			notifyOrientationChanged(orientation);
			// With no window, no layout listener is attached, so onOrientationSettled is not sent
			// for this change.
			if (getWindow()!=null)
				getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(this);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The orientation is stored before super.onCreate, so it is set before BaseActivity
		// registers with TitleBarKeeper.
		orientation = getOrientation();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onGlobalLayout() {
		notifyOrientationSettled(orientation);
		// Removing itself limits the settle notification to the first layout after each change,
		// rather than every later layout.
		if (getWindow()!=null)
			getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}

}
