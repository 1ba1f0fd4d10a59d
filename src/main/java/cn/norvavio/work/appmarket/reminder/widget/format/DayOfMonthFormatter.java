/*
 * Formats a day as its day-of-month number without zero padding, so the 5th shows as "5" and the
 * 25th as "25".
 */
package cn.norvavio.work.appmarket.reminder.widget.format;

import cn.norvavio.work.appmarket.reminder.widget.CalendarDay;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 显示格式：1，2，...,29,30
 */
public class DayOfMonthFormatter implements DayFormatter {
    /**
     * Built once and reused for every call. SimpleDateFormat keeps mutable state between calls.
     */
    private final DateFormat dayFormat;

    public DayOfMonthFormatter() {
        dayFormat = new SimpleDateFormat("d", Locale.getDefault());
    }

    @Override
    public String formatDay(CalendarDay day) {
        return dayFormat.format(day.getDate());
    }
}
