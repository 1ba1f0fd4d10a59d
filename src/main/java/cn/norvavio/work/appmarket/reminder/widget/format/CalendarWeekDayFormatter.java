/*
 * Maps a Calendar.DAY_OF_WEEK value to a one-character Chinese weekday label, with Sunday first.
 */
package cn.norvavio.work.appmarket.reminder.widget.format;

import cn.norvavio.work.base.util.CalendarUtils;

import java.util.Calendar;

/**
 * 星期显示为：日，一，二，...，六
 */
public class CalendarWeekDayFormatter implements WeekDayFormatter {

    private final Calendar calendar;

    private String[] weekDayNames = {"日", "一", "二", "三", "四", "五", "六"};

    public CalendarWeekDayFormatter() {
        this(CalendarUtils.getToday());
    }

    public CalendarWeekDayFormatter(Calendar calendar) {
        this.calendar = calendar;
    }

    @Override
    public CharSequence getWeekDayName(int dayOfWeek) {

        // Moves the held calendar to the requested weekday. The label returned does not depend on
        // this call.
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);

        // DAY_OF_WEEK runs from 1 to 7, so Sunday (1) selects index 0. Any value outside that
        // range returns an empty string.
        int index = dayOfWeek - 1;
        if (index >= 0 && index < weekDayNames.length) {
            return weekDayNames[index];
        }

        return "";
    }
}
