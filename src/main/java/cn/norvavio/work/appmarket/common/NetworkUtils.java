/*
 * Decides whether the device has a usable network by asking ConnectivityManager for the state of
 * the wifi, mobile and ethernet links. getNetworkState is the one lookup that the three per-type
 * checks share. Each check counts CONNECTED or CONNECTING as up and any other state, including
 * null, as down. isNetworkAvailable combines the three checks. A hostname verifier that defers to
 * the platform default sits alongside them for HTTPS code in the same package.
 */
package cn.norvavio.work.appmarket.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class NetworkUtils {
    /**
     * Returns null when the device has no NetworkInfo for this type or when the lookup throws, so
     * callers must read null as not connected.
     */
    public static NetworkInfo.State getNetworkState(Context context, int networkType) {
        NetworkInfo.State state = null;
        try {
            final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo networkInfo = cm.getNetworkInfo(networkType);
            state = networkInfo == null ? null : networkInfo.getState();
        } catch (Exception e) {
        }
        return state;
    }

    public static boolean isNetworkAvailable(Context context) {
        boolean isNetworkAvailable = false;
        try {
            if (context == null) {
                return false;
            }

            final WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // Wifi is checked only while the radio is enabled; otherwise the flag stays false and
            // the mobile check decides.
            if (wm.isWifiEnabled()) {
                isNetworkAvailable = isWifiConnected(context);
            }
            if (isMobileConnected(context)) {
                isNetworkAvailable = true;
            }
            // Ethernet is tried last and only on API 13 and up, where TYPE_ETHERNET exists. It is
            // also tried only when neither wifi nor mobile has already counted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2
                    && !isNetworkAvailable && isEthernetConnected(context)) {
                isNetworkAvailable = true;
            }
        } catch (Exception e) {
            // Any failure, such as a missing system service, keeps whatever result was set before
            // the failure.
            e.printStackTrace();
        }
        return isNetworkAvailable;
    }

    public static boolean isWifiConnected(Context context) {
        final NetworkInfo.State state = NetworkUtils.getNetworkState(context, ConnectivityManager.TYPE_WIFI);
        // A link that is still negotiating already reports true here.
        if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
            return true;
        } else {
            return false;
        }
    }


    public static boolean isMobileConnected(Context context) {
        final NetworkInfo.State state = NetworkUtils.getNetworkState(context, ConnectivityManager.TYPE_MOBILE);
        if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isEthernetConnected(Context context) {
        final NetworkInfo.State state = NetworkUtils.getNetworkState(context, ConnectivityManager.TYPE_ETHERNET);
        if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Adds no checks of its own, so it accepts exactly the hosts the default verifier accepts.
     */
    static final HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifier() {
        @Override
        public boolean verify(String hostName, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, session);
        }
    };
}
