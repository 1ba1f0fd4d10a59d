/*
 * Wraps a PopupWindow tied to an anchor view and adds three things: dismissal on outside touches,
 * hiding on rotation, and a static toggle that makes a second tap on the same anchor close the
 * menu instead of reopening it. The constructor installs a touch interceptor that sends outside
 * touches to handleTouchEvent. Subclasses must call setContentView before setupPopup. setupPopup
 * configures the window and, for an OrientationActivity context, registers a listener that hides
 * the popup when the orientation changes. onDismiss removes that listener and forwards to the
 * caller's dismiss listener. The two static fields are shared by every instance.
 */
package cn.norvavio.moffice.other.contextmenu;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import cn.norvavio.moffice.other.PlatformCompat;
import cn.norvavio.moffice.other.VersionManager;

/**
 * The type Context menu popup.
 */
public class ContextMenuPopup implements OnDismissListener {

	/**
	 * Id of the anchor passed to the most recent shouldShow call, and that call's result; shared
	 * by all popups.
	 */
	static int lastAnchorId = 0;
	static boolean lastShownResult = false;

	/**
	 * Reset anchor visibility.
	 *
	 * @param shown the shown
	 */
	public static void setAnchorShown(boolean shown) {
		// Only clearing has an effect. Passing true keeps the stored result, so after a touch on
		// the anchor the anchor's next shouldShow returns false.
		if (!shown) {
			lastShownResult = false;
		}
	}

	protected final PopupWindow popupWindow;
	private View contentView;

	protected Context context;
	protected final View anchorView;
	private Drawable background = null;
	private boolean dismissOnOutsideTouch = true;
	private boolean dismissOnOrientationChange = true;
	private boolean focusable = true;
	private boolean dismissedByTouch = false;

	protected final WindowManager windowManager;

	/**
	 * Instantiates a new Context menu popup.
	 *
	 * @param anchorView the anchor view
	 */
	public ContextMenuPopup(View anchorView) {
		this.anchorView = anchorView;
		this.context = anchorView.getContext();
		popupWindow = new TouchInterceptPopup(anchorView.getContext());
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_OUTSIDE covers touches beyond the popup window. The ACTION_DOWN check
				// catches presses inside the window but outside the content view's bounds, and it
				// is skipped when VersionManager.isRecord() is true. Returning true consumes the
				// event.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					handleTouchEvent(event);
					return true;
				} else if (VersionManager.isRecord() == false && event.getAction() == MotionEvent.ACTION_DOWN && isTouchOutside(event)) {
					handleTouchEvent(event);
					return true;
				}

				return false;
			}
		});
		popupWindow.setOnDismissListener(this);
		windowManager = (WindowManager) anchorView.getContext().getSystemService(Context.WINDOW_SERVICE);
		init();
	}

	/**
	 * The content view's bounds are taken in window coordinates when
	 * PlatformCompat.useLocationInWindow() is true, otherwise in screen coordinates, and are
	 * compared with the raw event point. Example: content at (100,200) sized 300x150 gives a rect
	 * from (100,200) to (400,350); the point (400,250) counts as outside because Rect.contains
	 * excludes the right and bottom edges.
	 */
	private boolean isTouchOutside(MotionEvent event) {
		int[] xy = new int[2];
		if (PlatformCompat.useLocationInWindow()) {
			this.contentView.getLocationInWindow(xy);
		} else {
			this.contentView.getLocationOnScreen(xy);
		}
		Rect rect = new Rect(xy[0], xy[1], xy[0] + this.contentView.getWidth(), xy[1] + this.contentView.getHeight());
		int rawx = (int) event.getRawX();
		int rawy = (int) event.getRawY();
		if (rect.contains(rawx, rawy)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Handle touch event.
	 *
	 * @param event the event
	 */
	protected void handleTouchEvent(MotionEvent event) {
		// dismissedByTouch is cleared now and set only after the delayed dismiss has run.
		dismissedByTouch = false;
		if (dismissOnOutsideTouch) {
			int[] xy = new int[2];
			if (PlatformCompat.useLocationInWindow()) {
				anchorView.getLocationInWindow(xy);
			} else {
				anchorView.getLocationOnScreen(xy); // MotionEvent 的 raw 坐标是相对于整个屏幕的
			}
			Rect rect = new Rect(xy[0], xy[1], xy[0] + anchorView.getWidth(), xy[1] + anchorView.getHeight());
			int x = (int) event.getRawX();
			int y = (int) event.getRawY();
			// A touch on the anchor keeps lastShownResult true, so the anchor's own click then
			// gets false from shouldShow and the menu closes rather than reopening. Any other
			// touch clears the flag.
			if (rect.contains(x, y)) {
				setAnchorShown(true);
			} else {
				setAnchorShown(false);
			}
			// Dismissal is posted to the content view with a 100 ms delay rather than done during
			// this touch dispatch.
			contentView.postDelayed(new Runnable() {
				@Override
				public void run() {
					popupWindow.dismiss();
					dismissedByTouch = true;
				}
			}, 100);
		}
		// The down time is recorded even when outside-touch dismissal is turned off.
		touchDownTime = event.getDownTime();
		if (pendingAction != null) {
			pendingAction.run();
		}
	}

	/**
	 * Init.
	 */
	protected void init() {
		/** nothing **/
	}

	/**
	 * Sets content view.
	 *
	 * @param contentView the content view
	 */
	public void setContentView(View contentView) {
		this.contentView = contentView;
		popupWindow.setContentView(contentView);
	}

	/**
	 * On prepare.
	 */
	protected void onPrepare() {
	}

	/**
	 * Sets on dismiss listener.
	 *
	 * @param onDismissListener the on dismiss listener
	 */
	public void setOnDismissListener(OnDismissListener onDismissListener) {
		this.userDismissListener = onDismissListener;
	}

	/**
	 * Should show boolean.
	 *
	 * @return the boolean
	 */
	public boolean shouldShow() {
		// Returns false only when the same anchor id asked last time and that request was allowed.
		// The result is stored, so repeated calls for one anchor alternate: true, false, true.
		// Views without an id all share View.NO_ID and count as the same anchor.
		final boolean flag = lastAnchorId != anchorView.getId() || !lastShownResult;
		lastAnchorId = anchorView.getId();
		lastShownResult = flag;
		return flag;
	}

	/**
	 * Setup popup.
	 */
	protected void setupPopup() {
		// Requires setContentView first. A background is needed for PopupWindow to receive outside
		// touches on older Android versions, so an empty BitmapDrawable is used when none was set.
		if (contentView == null) {
			throw new IllegalStateException("setContentView was not called with a view to display.");
		}
		onPrepare();
		if (background == null) {
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		} else {
			popupWindow.setBackgroundDrawable(background);
		}
		popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(focusable);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(contentView);

		if (this.context instanceof OrientationActivity) {
			// One listener per popup is created lazily and reused on later shows.
			if (orientationListener == null) {
				orientationListener = new AnchorOrientationListener();
			}
			((OrientationActivity) this.context).addOrientationListener(orientationListener);
		}
	}

	private long touchDownTime;
	private OnDismissListener userDismissListener;
	private Runnable pendingAction;
	private AnchorOrientationListener orientationListener;

	private class AnchorOrientationListener implements OrientationActivity.OrientationListener {

		@Override
		public void onOrientationChanged(int orientation) {
			// Only a popup that is currently showing is hidden when the orientation starts to
			// change.
			if (dismissOnOrientationChange && isShown()) {
				hide();
			}
		}

		@Override
		public void onOrientationSettled(int orientation) {
		}
	}

	/**
	 * Hide.
	 */
	public void hide() {
		// Clears the shared flag before dismissing, so the next shouldShow for any anchor returns
		// true.
		setAnchorShown(false);
		popupWindow.dismiss();
	}

	/**
	 * Is shown boolean.
	 *
	 * @return the boolean
	 */
	public boolean isShown() {
		return popupWindow.isShowing();
	}

	@Override
	public void onDismiss() {
		// Removal is posted to the anchor's queue. Otherwise a hide triggered from
		// onOrientationChanged would remove from OrientationActivity's listener Vector while that
		// list is being iterated, and the iterator would throw ConcurrentModificationException.
		anchorView.post(new Runnable() {
			@Override
			public void run() {
				if (orientationListener != null && context instanceof OrientationActivity) {
					((OrientationActivity) context).removeOrientationListener(orientationListener);
				}
			}
		});

		if (userDismissListener != null) {
			userDismissListener.onDismiss();
		}
	}

}
