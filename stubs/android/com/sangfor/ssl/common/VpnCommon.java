package com.sangfor.ssl.common;

/**
 * Stand-in for the Sangfor SSL VPN SDK's helpers: a dotted IPv4 address as the long that
 * SangforAuth.vpnInit takes.
 */
public class VpnCommon {

    public static long ipToLong(String ip) {
        long value = 0;
        for (String part : ip.split("\\.")) {
            value = (value << 8) | (Long.parseLong(part) & 0xff);
        }
        return value;
    }
}
