package cn.norvavio.work.base.util;

import android.text.TextUtils;

/**
 * Tells the vendor ROM from its system properties: "sys_emui", "sys_miui" or "sys_other".
 */
public class RomUtil {

    public static String getRomType() {
        if (!TextUtils.isEmpty(getProperty("ro.build.version.emui"))) {
            return "sys_emui";
        }
        if (!TextUtils.isEmpty(getProperty("ro.miui.ui.version.name"))) {
            return "sys_miui";
        }
        return "sys_other";
    }

    private static String getProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            return (String) clazz.getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
