package cn.norvavio.work.base;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Tells which of the app's processes is running: the main one, or the IM one (":ipc").
 */
public class EmmProcessManager {

    private static String processName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/self/cmdline"));
            String line = reader.readLine();
            if (line == null) {
                return null;
            }
            int end = line.indexOf('\0');
            return (end >= 0 ? line.substring(0, end) : line).trim();
        } catch (IOException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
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
