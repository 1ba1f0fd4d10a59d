/*
 * Thin static wrappers: the device-type checks delegate to DeviceUtil, and applyViewStyle only
 * hides the soft keyboard for the given view.
 */
package cn.norvavio.moffice.other;

import android.content.Context;
import android.view.View;

import cn.norvavio.work.base.util.KeyboardUtils;

public class ViewHelper {

	public static boolean isTablet(Context context) {
		return DeviceUtil.isTablet(context);
	}

	public static boolean isPhone(Context context) {
		return DeviceUtil.isPhone(context);
	}

	public static void applyViewStyle(View view) {
		KeyboardUtils.hideKeyboard(view);
	}
}
