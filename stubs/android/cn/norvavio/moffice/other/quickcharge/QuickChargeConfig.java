package cn.norvavio.moffice.other.quickcharge;

import android.content.Context;

/**
 * Stand-in for the charging-screensaver ad module's configuration, which ships with that module
 * (not in this tree; ads stay off). Without the module there is no configuration: every key is
 * unset.
 */
public class QuickChargeConfig {

    public static Object get(Context context, String key) {
        return null;
    }
}
