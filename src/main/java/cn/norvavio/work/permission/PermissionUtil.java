/*
 * Reports whether the app's manifest requests a permission and whether that permission is
 * currently granted, caching the requested list in a static set on first use.
 */
package cn.norvavio.work.permission;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashSet;

public class PermissionUtil {

	private static final HashSet<String> declaredPermissions = new HashSet<>(0);

	/**
	 * 检查AndroidManifest中是否声明了某个权限
	 */
	public static boolean isPermissionDeclared(Context context, String permission) {

		// Double-checked loading under the class lock. If the manifest requests nothing or the
		// lookup throws, the set stays empty and is reloaded on every call.
		if(declaredPermissions.isEmpty()) {

			synchronized(PermissionUtil.class) {

				Context appContext = context.getApplicationContext();

				if(declaredPermissions.isEmpty()) {

					try {
						PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), PackageManager.GET_PERMISSIONS);

						String[] permissions = pInfo.requestedPermissions;
						if(permissions != null && permissions.length > 0) {
							for(String p : permissions) {
								declaredPermissions.add(p);
							}
						}
					} catch(Throwable e) {
						e.printStackTrace();
					}
				}
			}
		}

		return declaredPermissions.contains(permission);
	}

	public static boolean isPermissionGranted(Context context, String permission) {
		// Below API 23, or for an undeclared permission, the answer is always true.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !isPermissionDeclared(context, permission)) {
			return true;
		} else {
			return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
		}
	}

}
