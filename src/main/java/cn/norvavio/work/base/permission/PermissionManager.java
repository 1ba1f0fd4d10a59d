/*
 * Entry points for runtime permissions. Each request call stores the callback and launches
 * PermissionHandleActivity, which asks the user and reports back. hasPermissions is the grant
 * check that the activity also uses for its result.
 */
package cn.norvavio.work.base.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;

/**
 * 运行时权限管理工具类
 */
public class PermissionManager {

    public interface PermissionCallback {
        /**
         * Receives true only if the permission is held at the moment the handling activity
         * finishes.
         */
        void onResult(boolean result);
    }

    // 检测权限，如果被拒绝则会主动去申请请求
    public static void request(Context context, String permission) {
        requestWithCallback(context, permission, null);
    }

    // 检测权限，如果被拒绝则会主动去申请请求，用户拒绝后最终申请结果可以通过回调得到
    public static void requestWithCallback(Context context, String permission, PermissionCallback callback) {
        requestWithCheck(context, permission, callback, true);
    }

    // 申请权限，visibleIfFailed为true时先检测权限，已授权则直接回调结果，否则申请请求权限
    public static boolean requestWithCheck(Context context, String permission, PermissionCallback callback, boolean visibleIfFailed) {
        // The callback must be set before start so the activity finds it when it finishes. The
        // method returns true regardless of outcome; the real answer comes only through the
        // callback, which may be null.
        PermissionHandleActivity.pendingCallback = callback;
        PermissionHandleActivity.start(context, permission, visibleIfFailed);
        return true;
    }

    /**
     * True only if every listed permission is granted, and an empty list gives true. Below Android
     * M it returns true without checking, since permissions there are granted at install time.
     */
    public static boolean hasPermissions(Context context, String... permissions) {

        int permissionCheckResult = PackageManager.PERMISSION_GRANTED;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    permissionCheckResult = ContextCompat.checkSelfPermission(context, permission);
                }
                if (permissionCheckResult != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        } else {
            Log.w("PermissionManager", "hasPermissions: API version < M, returning true by default");
        }
        return true;
    }
}
