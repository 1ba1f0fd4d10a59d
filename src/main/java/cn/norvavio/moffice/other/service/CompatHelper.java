/*
 * Holds helpers gated on API level 21 (Android 5.0): a shared Bundle, an airplane-mode receiver
 * that recreates that Bundle, and an unregister call that tolerates failures. Every method is
 * synchronized on the class, so the Bundle is replaced and read under one lock.
 */
package cn.norvavio.moffice.other.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

public class CompatHelper {
    private static final int sdkVersion = Build.VERSION.SDK_INT;
    private static Bundle bundle;

    public CompatHelper() {
    }

    public static synchronized void initBundle(Context context) {
        if(sdkVersion >= 21) {
            bundle = new Bundle();
        }

    }

    public static synchronized void unregisterSafely(Context context, BroadcastReceiver receiver) {
        // A null receiver is skipped; registerAirplaneReceiver returns null below API 21. An
        // IllegalArgumentException from unregistering a receiver that isn't registered is printed
        // and ignored.
        if(sdkVersion >= 21 && receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

    }

    public static synchronized boolean isShareFileEnabled() {
        // Returns true unless the device is on API 21 or later, the Bundle exists and it holds
        // shareFile; in that case the stored value is returned.
        return sdkVersion >= 21 && bundle != null && bundle.containsKey("shareFile")?bundle.getBoolean("shareFile"):true;
    }

    public static synchronized BroadcastReceiver registerAirplaneReceiver(Context context) {
        if(sdkVersion < 21) {
            return null;
        } else {
            IntentFilter intentFilter = new IntentFilter("android.intent.action.AIRPLANE_MODE");
            BroadcastReceiver br = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    CompatHelper.initBundle(context);
                }
            };
            context.registerReceiver(br, intentFilter);
            return br;
        }
    }

}
