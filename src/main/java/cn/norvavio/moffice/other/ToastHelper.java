/*
 * Shows a short toast under a view when the view is long-pressed. The toast is placed so its right
 * edge lines up with the view's horizontal center, and its text is set to the app's default size
 * for phone or tablet.
 */
package cn.norvavio.moffice.other;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

public class ToastHelper {

	public static final void attachLongClickToast(final View anchor,
			final String message) {

		// Replaces any long-click listener already set on the view. Returning true consumes the
		// long press.
		anchor.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				int[] location = new int[2];
				anchor.getLocationInWindow(location);
				Rect anchorRect = new Rect();
				anchor.getWindowVisibleDisplayFrame(anchorRect);
				// When the visible frame starts at or before the origin, it is replaced by the
				// Activity decor view's visible rect. If that rect's top is 0, the top is moved
				// down to the status bar height.
				if (anchorRect.left <= 0 && anchorRect.top <= 0
						&& anchor.getContext() instanceof Activity) {
					Activity a = (Activity) anchor.getContext();
					a.getWindow().getDecorView()
							.getGlobalVisibleRect(anchorRect);
					if (anchorRect.top == 0) {
						anchorRect.top = DeviceUtil.getStatusBarHeight(a);

					}
				}
				Context context = anchor.getContext();
				int width = anchor.getWidth();
				int height = anchor.getHeight();
				Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
				ToastHelper.adjustToastTextSize(context,toast);
				// With RIGHT|TOP gravity, the x offset counts from the right edge. For example,
				// frame right 1080, view x 900 and width 100 give an offset of 130, which puts the
				// toast's right edge at 950, the view's center. y is the view's bottom measured
				// from the frame top.
				int x_pos = anchorRect.right - location[0] - width / 2;
				int y_pos = location[1] - anchorRect.top + height;
				toast.setGravity(Gravity.RIGHT | Gravity.TOP, x_pos, y_pos);
				toast.show();
				return true;
			}
		});
	}
	/**
	 * If anything throws, or the toast has no TextView as its first child, the toast keeps its
	 * default text size. A size id of 0 is skipped.
	 */
	private static void adjustToastTextSize(Context context,Toast toast){
		if(toast == null){
			return;
		}
		try {
			View toastView = toast.getView();
			if (toastView instanceof ViewGroup) {
				ViewGroup v = (ViewGroup)toastView;
				View v1 = v.getChildAt(0);
				if(v1 instanceof  TextView){
					TextView textView = (TextView)v.getChildAt(0);
					ResourceHelper res = EnvConfig.getResolver();
					int sizeId;
					if (DeviceUtil.isTablet(context)) {
						sizeId = res.getDimenId("public_text_size_dip");

					} else {
						sizeId = res.getDimenId("phone_public_default_text_size");

					}
					if(textView != null && sizeId != 0){
						float textSize	= res.getDimensionPixelSize(sizeId);
						textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
					}
				}
			}
		} catch (Throwable e) {
		}
	}
}
