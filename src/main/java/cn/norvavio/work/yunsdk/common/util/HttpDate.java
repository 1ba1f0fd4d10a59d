/*
 * Formats and parses HTTP Date values in GMT and corrects the local clock by a server offset.
 * setServerTime records server time minus local time, and currentTimeMillis and nowAsHttpDate add
 * that offset to every later reading.
 */
package cn.norvavio.work.yunsdk.common.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

public class HttpDate {

    /**
     * Example: a server 2000 ms ahead stores 2000, which shifts each timestamp forward by two
     * seconds.
     */
    private static volatile long serverOffset = 0L;

    private static final ThreadLocal<SimpleDateFormat> formatter = new ThreadLocal<SimpleDateFormat>() {

        public SimpleDateFormat createFormatter() {
            final SimpleDateFormat retval = new SimpleDateFormat(
                    "EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            retval.setTimeZone(new SimpleTimeZone(0, "GMT"));
            return retval;
        }

        // Each get() builds a new formatter with the US locale and GMT zone, so no instance is
        // shared across calls.
        @Override
        public SimpleDateFormat get() {
            return createFormatter();
        }

    };

    public static long currentTimeMillis() {
        return System.currentTimeMillis() + serverOffset;
    }

    public static String formatDate(final Date date) {
        return getFormatter().format(date);
    }

    public static Date parseDate(final String string) throws ParseException {
        return getFormatter().parse(string);
    }

    public static synchronized void setServerTime(long serverTimeMillis) {
        serverOffset = serverTimeMillis - System.currentTimeMillis();
    }

    public static synchronized String nowAsHttpDate() {
        return formatDate(new Date(currentTimeMillis()));
    }

    private static DateFormat getFormatter() {
        return formatter.get();
    }

}
