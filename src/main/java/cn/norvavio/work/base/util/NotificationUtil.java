/*
 * Reports whether this app may post notifications. It reflectively reads AppOpsManager's
 * OP_POST_NOTIFICATION constant and calls checkOpNoThrow with it, the app's uid and its package
 * name. The method returns true only for MODE_ALLOWED. Any reflective or call failure is logged
 * and reported as enabled.
 */
package cn.norvavio.work.base.util;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NotificationUtil {

	@SuppressLint("NewApi")
	public static boolean isNotificationEnabled(Context context) {

		AppOpsManager mAppOps = (AppOpsManager) context
				.getSystemService(Context.APP_OPS_SERVICE);
		ApplicationInfo appInfo = context.getApplicationInfo();
		String pkg = context.getApplicationContext().getPackageName();
		int uid = appInfo.uid;

		Class appOpsClass = null;
		try {
			appOpsClass = Class.forName(AppOpsManager.class.getName());
			Method checkOpNoThrowMethod = appOpsClass.getMethod(
					"checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
			Field opPostNotificationValue = appOpsClass
					.getDeclaredField("OP_POST_NOTIFICATION");

			// The field is static, so the argument passed to get is ignored.
			int value = (Integer) opPostNotificationValue.get(Integer.class);
			return ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid,
					pkg) == AppOpsManager.MODE_ALLOWED);

		} catch (Throwable e) {
			Log.e("NotificationUtil", "check isNotificationEnabled failed!", e);
			return true;
		}
	}
}
