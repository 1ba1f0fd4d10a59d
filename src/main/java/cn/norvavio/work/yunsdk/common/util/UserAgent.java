/*
 * Builds the User-Agent header as yun-sdk-android/0.0.1/ followed by the platform's http.agent
 * property. When that property is empty, a bracketed summary of OS name, version, architecture and
 * Java version is used instead.
 */
package cn.norvavio.work.yunsdk.common.util;

import android.text.TextUtils;

public class UserAgent {

    private static String userAgent = null;

    /**
     * Returns the SDK user agent string.
     */
    public static String getUserAgent() {
        // The value is built on first use and then reused, so later property changes are not seen.
        if (userAgent == null) {
            userAgent = "yun-sdk-android/" + getSdkVersion() + "/"
                    + getSystemUserAgent();
        }

        return userAgent;
    }

    public static String getSdkVersion() {
        return "0.0.1";
    }

    public static String getSystemUserAgent() {
        String userAgent = System.getProperty("http.agent");

        if (TextUtils.isEmpty(userAgent)) {
            userAgent = "(" + System.getProperty("os.name") + "/"
                    + System.getProperty("os.version") + "/"
                    + System.getProperty("os.arch") + ";"
                    + System.getProperty("java.version") + ")";
        }

        // Replaces any non-ASCII characters in the user-agent string
        userAgent = userAgent.replaceAll("[^\\p{ASCII}]", "?");

        return userAgent;
    }

}
