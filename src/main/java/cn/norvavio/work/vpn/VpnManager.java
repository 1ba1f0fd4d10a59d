/*
 * Keeps one flag that records whether VpnCore.init has succeeded, so SDK init and logout go
 * through a single guarded place. init swallows failures and resets the flag. initWithCallback
 * instead tells the caller about success, a missing READ_PHONE_STATE permission, or another error.
 */
package cn.norvavio.work.vpn;

import android.Manifest;
import android.content.Context;

import cn.norvavio.work.permission.PermissionUtil;

public class VpnManager {

    private static final VpnManager INSTANCE = new VpnManager();

    private VpnCore core = VpnCore.getInstance();

    private boolean connected = false;

    private VpnManager() {

    }

    public static VpnManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns a constant; VPNActivity closes with RESULT_CANCELED when this is false.
     */
    public static boolean isSupported() {
        return false;
    }


    public synchronized void init(Context context) {
        try {
            core.init(context.getApplicationContext());
            connected = true;
        } catch (Exception e) {
            e.printStackTrace();
            connected = false;
        }
    }

    /**
     * The callback runs on the caller's thread while the lock is held. An exception thrown from
     * onSuccess lands in the same catch, so the caller may then also get onPermissionDenied or
     * onError. A failure leaves connected unchanged.
     */
    public synchronized void initWithCallback(Context context, ConnectCallback callback) {
        try {
            core.init(context.getApplicationContext());
            connected = true;
            callback.onSuccess();
        } catch (Exception e) {
            if (!PermissionUtil.isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE)) {
                callback.onPermissionDenied(Manifest.permission.READ_PHONE_STATE);
            } else {
                callback.onError(e);
            }
        }
    }

    /**
     * True after a successful init or initWithCallback; only a failed init sets it back to false.
     */
    public synchronized boolean isConnected() {
        return connected;
    }

    public void logout() {
        if (isConnected()) {
            core.logout();
        }
    }

    public interface ConnectCallback {
        void onSuccess();

        void onError(Exception e);

        void onPermissionDenied(String permission);
    }

}
