/*
 * Reads the quick-charge switches: ad-policy support, a cached screensaver setting, whether server
 * params were ever requested, and a one-shot first-open flag.
 */
package cn.norvavio.moffice.other.quickcharge;

import android.content.Context;

import cn.norvavio.moffice.main.common.PersistentPublicKeys;
import cn.norvavio.moffice.main.framework.datastorage.PersistentsMgr;
import cn.norvavio.moffice.main.framework.datastorage.SpDataStore;
import cn.norvavio.moffice.util.AdPolicy;

/**
 * 快充设置类
 */

public class QuickChargeSettings {
    /**
     * Null until the first read; after that, the value stays fixed for the life of the process.
     */
    private static Boolean enabledCache = null;

    public QuickChargeSettings() {
    }

    public static boolean isQuickChargeSupported() {
        return AdPolicy.isAdEnabled("quickcharge");
    }

    public static boolean isScreensaverEnabled(Context context) {
        if(enabledCache == null) {
            Boolean value = (Boolean)QuickChargeConfig.get(context, "enable_du_screensaver");
            // A missing config value and a false one both cache as false.
            enabledCache = Boolean.valueOf(value != null && value.booleanValue());
        }

        return enabledCache.booleanValue();
    }

    public static boolean wasServerParamsRequested() {
        return PersistentsMgr.getDefault().getLong(PersistentPublicKeys.LAST_REQUEST_SERVER_PARAMS_TIME, 0L) != 0L;
    }

    public static boolean consumeFirstOpenAd() {
        // A missing key counts as true, so the first call returns true and stores false; every
        // later call returns false.
        boolean wasFirstOpen = SpDataStore.getInstance().getBoolean(PersistentPublicKeys.FIRST_OPEN_SCREENSAVER_AD, true);
        if(wasFirstOpen) {
            SpDataStore.getInstance().putBoolean(PersistentPublicKeys.FIRST_OPEN_SCREENSAVER_AD, false);
        }

        return wasFirstOpen;
    }

}
