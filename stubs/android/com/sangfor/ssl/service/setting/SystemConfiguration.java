package com.sangfor.ssl.service.setting;

/**
 * Stand-in for the Sangfor SSL VPN SDK's settings: the id of the signed-in VPN session.
 */
public class SystemConfiguration {
    private static final SystemConfiguration INSTANCE = new SystemConfiguration();
    private volatile String sessionId;

    public static SystemConfiguration getInstance() {
        return INSTANCE;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
