package cn.norvavio.work.appmarket.reminder.widget.format;

import cn.norvavio.work.appmarket.reminder.widget.CalendarDay;

/**
 * 月历显示格式控制，这里指头部区域
 */
public interface TitleFormatter {

    /**
     * Format a title of calendar
     * @param day 月历对应的日期
     * @return 标题文本，如：yyyy年MM月
     */
    CharSequence formatTitle(CalendarDay day);

}
