/*
 * Sends quick-charge control actions as broadcast intents through the application instance.
 * Closing also switches the screensaver off locally first.
 */
package cn.norvavio.moffice.other.quickcharge;

import android.content.Intent;

import cn.norvavio.moffice.other.OfficeApplication;

/**
 * 快充广播类
 */

public class QuickChargeBroadcasts {

    public QuickChargeBroadcasts() {
    }

    public static void sendInitBroadcast() {
        sendAction("cn.norvavio.quickcharge.remote_init");
    }

    public static void sendCloseBroadcast() {
        // Switched off in this process before the close action goes out.
        QuickChargeManager.setScreensaverEnabled(OfficeApplication.getInstanceFromBase(), false);
        sendAction("cn.norvavio.quickcharge.remote_switch_close");
    }

    private static void sendAction(String action) {
        Intent intent = new Intent(action);
        OfficeApplication.getInstanceFromBase().sendBroadcast(intent);
    }
}
