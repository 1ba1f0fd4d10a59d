package cn.norvavio.work.base.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Locale;

/**
 * Dates of reminders and schedules as they are shown, in the device's locale.
 */
public class CalendarUtils {

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static Calendar getToday() {
        return Calendar.getInstance();
    }

    public static boolean isSameYear(Calendar calendar, Locale locale) {
        return calendar.get(Calendar.YEAR) == Calendar.getInstance(locale).get(Calendar.YEAR);
    }

    public static boolean isSameMinute(Calendar a, Calendar b) {
        return a.getTimeInMillis() / DateUtils.MINUTE_IN_MILLIS == b.getTimeInMillis() / DateUtils.MINUTE_IN_MILLIS;
    }

    public static String formatDateTime(Calendar calendar, Context context) {
        return DateUtils.formatDateTime(context, calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_YEAR
                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_TIME);
    }

    /** "Today", "Tomorrow", "Yesterday", else the date. */
    public static String formatRelativeDate(Calendar calendar, Context context) {
        long time = calendar.getTimeInMillis();
        long now = getCurrentTimeMillis();
        if (Math.abs(startOfDay(time) - startOfDay(now)) <= DateUtils.DAY_IN_MILLIS) {
            return DateUtils.getRelativeTimeSpanString(startOfDay(time), startOfDay(now), DateUtils.DAY_IN_MILLIS).toString();
        }
        int flags = DateUtils.FORMAT_SHOW_DATE;
        if (!isSameYear(calendar, Locale.getDefault())) {
            flags |= DateUtils.FORMAT_SHOW_YEAR;
        }
        return DateUtils.formatDateTime(context, time, flags);
    }

    public static String formatWeekday(Calendar calendar, Context context) {
        return " " + DateUtils.formatDateTime(context, calendar.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY);
    }

    public static String formatHourMinute(Calendar calendar, Context context) {
        return DateUtils.formatDateTime(context, calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME);
    }

    private static long startOfDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
