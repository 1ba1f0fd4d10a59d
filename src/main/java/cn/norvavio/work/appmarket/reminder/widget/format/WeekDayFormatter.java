package cn.norvavio.work.appmarket.reminder.widget.format;

import cn.norvavio.work.base.util.CalendarUtils;

/**
 * 月历头部副标题，如：日，一，二，...，六
 */
public interface WeekDayFormatter {

    /**
     * @param i Calendar.DAY_OF_WEEK 的值（1-7）
     * @return 显示格式：日，一，二，...，六
     */
    CharSequence getWeekDayName(int i);

    /**
     * Default implementation, maps Calendar.DAY_OF_WEEK to 日，一，...，六
     */
    WeekDayFormatter DEFAULT = new CalendarWeekDayFormatter(CalendarUtils.getToday());

}
