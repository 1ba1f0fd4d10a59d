package cn.norvavio.work.base;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

/**
 * Tells which of the app's processes is running: the main one, or the IM one (":ipc").
 */
public class EmmProcessManager {

    private static String processName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        return null;
    }

    public static boolean isMainProcess() {
        String name = processName();
        BaseApplication app = BaseApplication.getInstance();
        return TextUtils.isEmpty(name) || app == null || name.equals(app.getPackageName());
    }

    public static boolean isRongProcess() {
        String name = processName();
        return name != null && name.endsWith(":ipc");
    }
}
