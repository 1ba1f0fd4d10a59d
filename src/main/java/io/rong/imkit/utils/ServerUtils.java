/*
 * Estimates server time by subtracting RongIM's delta from the local clock in milliseconds.
 */
package io.rong.imkit.utils;

import io.rong.imkit.RongIM;

public final class ServerUtils {

    /**
     * 服务器时间
     */
    public static long getServerTime() {
        return System.currentTimeMillis() - RongIM.getInstance().getDeltaTime();
    }

}
