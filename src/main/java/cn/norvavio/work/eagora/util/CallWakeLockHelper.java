package cn.norvavio.work.eagora.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

/**
 * Wakes the screen for a call and lifts the keyguard over it until the call ends.
 */
public class CallWakeLockHelper {

    /** Held until the caller releases it. */
    public static PowerManager.WakeLock acquireWakeLock(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "eagora:call");
        wakeLock.acquire();
        return wakeLock;
    }

    /** Taken by disableKeyguard and kept until reenableKeyguard, at the call's end. */
    private static KeyguardManager.KeyguardLock keyguardLock;

    public static void disableKeyguard(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardLock == null) {
            keyguardLock = km.newKeyguardLock("eagora");
        }
        keyguardLock.disableKeyguard();
    }

    /** Puts back the keyguard that disableKeyguard lifted; does nothing when none is lifted. */
    public static void reenableKeyguard() {
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
            keyguardLock = null;
        }
    }
}
