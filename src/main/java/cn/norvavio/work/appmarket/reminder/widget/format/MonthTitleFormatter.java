/*
 * Formats a calendar header as a four-digit year and a zero-padded month, each followed by its
 * Chinese marker. The fifth month renders as 05.
 */
package cn.norvavio.work.appmarket.reminder.widget.format;

import cn.norvavio.work.appmarket.reminder.widget.CalendarDay;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * 月历头部格式
 */
public class MonthTitleFormatter implements TitleFormatter {

    private final DateFormat monthFormat;

    public MonthTitleFormatter() {
        // No locale is given, so the pattern uses the device's default locale.
        monthFormat = new SimpleDateFormat("yyyy年MM月");
    }

    @Override
    public CharSequence formatTitle(CalendarDay day) {
        return monthFormat.format(day.getDate());
    }
}
