/*
 * Reports connectivity: isWifiConnected inspects the current Wi-Fi connection, and isAvailable
 * forwards to the mobile-data check in NetworkUtils.
 */
package cn.norvavio.moffice.other.common;

import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import cn.norvavio.moffice.other.NetworkUtils;

public class NetworkUtil {

    public static boolean isWifiConnected(Context context) {
        boolean available = false;
        try {
            WifiManager manager = WifiNetworkHolder.getInstance(context).getWifiManager();
            WifiInfo info = manager.getConnectionInfo();
            // Counts as connected only with an SSID, a nonzero IP address and a completed
            // supplicant handshake; any exception yields false.
            if(info != null && info.getSSID() != null && (info.getIpAddress()!= 0) && info.getSupplicantState() == SupplicantState.COMPLETED) {
                available = true;
            }
        } catch (Exception e) {

        }
        return available;
    }

    public static boolean isAvailable(Context context) {
        return NetworkUtils.isMobileConnected(context);
    }

}
