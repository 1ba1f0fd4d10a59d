/*
 * Drops repeated requests: shouldThrottle returns true for any call less than 600 ms after the
 * last accepted one, and only accepted calls move that time. Calls every 500 ms are accepted at 0,
 * 1000 and 2000 ms.
 */
package cn.norvavio.moffice.main.common;

public class RequestThrottle {

    private long intervalMillis = 600;
    private long lastRequestTime = 0;

    public boolean shouldThrottle() {
        long now = System.currentTimeMillis();
        // Math.abs also throttles when the clock has moved back by less than 600 ms.
        if (Math.abs(now - lastRequestTime) < intervalMillis)
            return true;
        lastRequestTime = now;
        return false;
    }
}
