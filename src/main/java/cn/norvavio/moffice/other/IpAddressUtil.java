/*
 * Returns the device's IPv4 address as dotted text. It reads the address from the Wi-Fi service
 * when Wi-Fi is connected, and from the network interfaces when only mobile data is connected;
 * with neither connected it returns null.
 */
package cn.norvavio.moffice.other;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import cn.norvavio.moffice.util.LogUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class IpAddressUtil {
    private static final String TAG = IpAddressUtil.class.getSimpleName();

    /**
     * Scans interfaces and their addresses in enumeration order and returns the first IPv4 address
     * that is not loopback. It returns null when there is none, or when listing the interfaces
     * throws, which is logged.
     */
    private static String getLocalIpAddress() {
        String ipString = null;
        try {
            Enumeration<NetworkInterface> enNetI = NetworkInterface
                    .getNetworkInterfaces();
            while (enNetI.hasMoreElements()) {
                NetworkInterface netI = enNetI.nextElement();
                Enumeration<InetAddress> enumIpAddr = netI
                        .getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && inetAddress instanceof Inet4Address) {
                        ipString = inetAddress.getHostAddress().toString();
                        return ipString;
                    }
                }
            }
        } catch (SocketException ex) {
            LogUtil.logDebug(TAG, ex.toString());
        }
        return ipString;
    }

    /**
     * Reads the int least significant byte first: 0x0101A8C0 gives 192.168.1.1. Masking each
     * shifted value with 0xFF drops sign bits, so high bytes never print as negative numbers.
     */
    private static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
                + "." + (i >> 24 & 0xFF);
    }

    public static String getIpAddress2(Context mContext) {
        String ip = null;
        if (NetworkUtils.isWifiConnected(mContext)) {
            ip = getWifiIpAddress(mContext);
        } else if (NetworkUtils.isMobileConnected(mContext)) {
            ip = getLocalIpAddress();
        }
        return ip;
    }

    private static String getWifiIpAddress(Context mContext) {
        WifiManager wifiManager = (WifiManager) mContext
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        return intToIp(ipAddress);
    }
}
