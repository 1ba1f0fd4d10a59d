package io.rong.push;

import android.app.NotificationManager;
import android.content.Context;

import io.rong.push.common.RongException;

/**
 * Stand-in for the RongCloud push SDK. No vendor push service is reached: messages arrive over the
 * IM connection, and the IM stand-in raises the notifications itself (see RongIM), all under one id.
 */
public final class RongPushClient {
    public static final int NOTIFICATION_ID = 0x5249;

    private RongPushClient() {
    }

    public static void registerMiPush(Context context, String appId, String appKey) {
    }

    public static void registerHWPush(Context context) {
    }

    public static void checkManifest(Context context) throws RongException {
    }

    public static void clearAllPushNotifications(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(NOTIFICATION_ID);
        }
    }
}
