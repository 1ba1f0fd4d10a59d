package cn.norvavio.work.appmarket.reminder.widget.format;

import cn.norvavio.work.appmarket.reminder.widget.CalendarDay;

/**
 * 日期显示格式控制
 */
public interface DayFormatter {

    /**
     * Format a day for display
     * @param day 显示日期
     * @return 日期显示格式
     */
    String formatDay(CalendarDay day);

    /**
     * Default implementation, dayOfMonth - 1,2,3
     */
    DayFormatter DEFAULT = new DayOfMonthFormatter();

}
