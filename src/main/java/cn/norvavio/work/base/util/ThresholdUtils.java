package cn.norvavio.work.base.util;

/**
 * Drops repeated taps: a tap counts only a second after the last one that counted.
 */
public class ThresholdUtils {

    private static final long THRESHOLD = 1000;

    public static boolean isOverThreshold(long time, long lastTime) {
        return Math.abs(time - lastTime) >= THRESHOLD;
    }
}
