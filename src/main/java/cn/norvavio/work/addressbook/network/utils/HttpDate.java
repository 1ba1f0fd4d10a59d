/*
 * Produces the Date header value: the system clock plus a stored offset, rendered in US English at
 * GMT with a literal "GMT" suffix. This is the same shape that IncOperationUtils.parseServerTime
 * reads back.
 */
package cn.norvavio.work.addressbook.network.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

public class HttpDate {
    /**
     * Milliseconds added to System.currentTimeMillis; volatile, so any write is visible to every
     * thread that reads it.
     */
    private static volatile long timeOffset;//本地时间的偏移量


    static {
        timeOffset = 0;
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis() + timeOffset;
    }


    public static String format(Date date) {
        return getDateFormat().format(date);
    }

    public static synchronized String nowHttpDate() {
        return format(new Date(currentTimeMillis()));
    }

    private static final ThreadLocal dateFormat = new ThreadLocal() {
        @Override
        public Object get() {
            return create();
        }

        public SimpleDateFormat create() {
            // The fixed US locale keeps day and month names in English whatever the device
            // language.
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            format.setTimeZone(new SimpleTimeZone(0, "GMT"));
            return format;
        }
    };

    private static DateFormat getDateFormat() {
        return (DateFormat) dateFormat.get();
    }
}
