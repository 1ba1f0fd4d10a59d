/*
 * Holds one shared WifiManager and ConnectivityManager, both fetched from the context given on
 * first use.
 */
package cn.norvavio.moffice.other.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

public final class WifiNetworkHolder {

    private final ConnectivityManager connectivityManager;
    private final WifiManager wifiManager;
    private static WifiNetworkHolder INSTANCE = null;

    private WifiNetworkHolder(final Context context) {
        super();
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Only the first call's context is used, and later calls return the same instance whatever
     * context they pass.
     */
    public static WifiNetworkHolder getInstance(final Context context) {
        if (INSTANCE == null) {
            INSTANCE = new WifiNetworkHolder(context);
        }
        return INSTANCE;
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }
}
