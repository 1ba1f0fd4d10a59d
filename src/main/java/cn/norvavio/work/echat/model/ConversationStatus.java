/*
 * Holds a target's login status together with a timestamp; targetId has a getter but is never
 * assigned inside this class.
 */
package cn.norvavio.work.echat.model;

public class ConversationStatus {
    private String targetId;
    private LoginStatus loginStatus;
    private long timestamp;

    public String getTargetId() {
        return targetId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setLoginStatus(LoginStatus loginStatus) {
        this.loginStatus = loginStatus;
    }

    /**
     * The three login states, with UNKNOWN used when the status is not known.
     */
    public enum LoginStatus {
        /**
         * 未知状态
         */
        UNKNOWN,
        /**
         * 在线状态
         */
        ONLINE,
        /**
         * 离线状态
         */
        OFFLINE
    }

    public LoginStatus getLoginStatus() {
        return loginStatus;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
