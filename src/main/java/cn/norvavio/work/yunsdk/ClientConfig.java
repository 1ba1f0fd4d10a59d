/*
 * Holds per-client request settings, namely two retry values and connect and read timeouts in
 * milliseconds, plus a user agent string read once for the whole class.
 */
package cn.norvavio.work.yunsdk;

import cn.norvavio.work.yunsdk.common.util.UserAgent;

/**
 * client config
 */

public class ClientConfig {
    private static final String userAgent;
    private int maxRetries;
    private int connectTimeout;
    private int readTimeout;
    private int retryCount;

    static {
        // Read once when the class loads and shared by every instance.
        userAgent = UserAgent.getSystemUserAgent();
    }

    /**
     * Defaults: maxRetries 5, retryCount 2, and 15000 ms for both timeouts; the setters store any
     * int without checks.
     */
    public ClientConfig() {
        maxRetries = 5;
        connectTimeout = 15 * 1000;
        readTimeout = 15 * 1000;
        retryCount = 2;
    }

    public static ClientConfig create() {
        return new ClientConfig();
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public void setConnectTimeout(int millisecond) {
        connectTimeout = millisecond;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setReadTimeout(int millisecond) {
        readTimeout = millisecond;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getRetryCount() {
        return retryCount;
    }
}
