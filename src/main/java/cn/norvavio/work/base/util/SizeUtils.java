package cn.norvavio.work.base.util;

import java.util.Locale;

public class SizeUtils {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /** 1536 -> "1.5KB"; zero is "0bytes", which the cloud's upload takes for an empty file. */
    public static String formatSize(long size) {
        if (size == 0) {
            return "0bytes";
        }
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return unit == 0 ? size + UNITS[0] : String.format(Locale.US, "%.1f%s", value, UNITS[unit]);
    }

    /** used of total, "37%"; "0%" without a total. */
    public static String formatPercent(long used, long total) {
        return (total <= 0 ? 0 : Math.min(100, used * 100 / total)) + "%";
    }

    /** Nine tenths used or more. */
    public static boolean isAlmostFull(long used, long total) {
        return total > 0 && used * 10 >= total * 9;
    }
}
