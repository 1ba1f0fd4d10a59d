package com.sangfor.ssl;

/**
 * Stand-in for the Sangfor SSL VPN SDK (no registry serves it): the callbacks the SDK reports
 * its init, login and relogin results through.
 */
public interface IVpnDelegate {

    void vpnCallback(int vpnResult, int authType);

    void reloginCallback(int state, int result);

    void vpnRndCodeCallback(byte[] data);
}
