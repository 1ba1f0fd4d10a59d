/*
 * Static date arithmetic that the layouts use to turn a date into a pager page. Calendars built
 * here use Locale.CHINA; months are counted from year and month fields, and weeks by the Sundays
 * crossed.
 */
package cn.norvavio.work.appmarket.schedule.calendar;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarUtil {

    public static final Locale CHINA_LOCALE = Locale.CHINA;

    public static int getMaxDayOfMonth(int year, int month) {
        Calendar calendar = CalendarUtil.getChinaCalendar();
        // Month is zero-based as in Calendar.MONTH, and the day is set to 1 so that a current day
        // of 31 cannot roll the date into the next month before the maximum is read.
        calendar.set(year, month, 1);
        return calendar.getActualMaximum(Calendar.DATE);
    }
    
    public static int monthsBetween(Calendar month1, Calendar month2) {
        // just simple compute
        Date date1 = month1.getTime();
        Date date2 = month2.getTime();
        // Days are ignored: month1 in January and month2 in the previous December give 1*12 + 0 -
        // 11 = 1, and the result is positive when month1 is later.
        return (date1.getYear() - date2.getYear()) * 12 + date1.getMonth() - date2.getMonth();
    }
    
    public static Calendar getChinaCalendar() {
        return Calendar.getInstance(CHINA_LOCALE);
    }

    public static void clearTime(Calendar date) {
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Counts Sundays from min's date at midnight through max, minus one if min is itself a Sunday,
     * giving the number of week starts crossed. Saturday to the next Sunday gives 1; Sunday to the
     * following Saturday gives 1 - 1 = 0. The result is negative when week1 is the earlier date.
     */
    public static int weeksBetween(Calendar week1, Calendar week2) {
        Calendar min = week2;
        Calendar max = week1;
        if (week1.before(week2)) {
            min = week1;
            max = week2;
        }

        // count the Sundays between the two dates
        int count = 0;
        Calendar tmp = CalendarUtil.getChinaCalendar();
        tmp.set(min.get(Calendar.YEAR), min.get(Calendar.MONTH), min.get(Calendar.DAY_OF_MONTH));
        CalendarUtil.clearTime(tmp);
        while (!tmp.after(max)) {
            if (tmp.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                count++;
            }
            tmp.add(Calendar.DATE, 1);
        }

        if (min.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            count--;
        }

        if (week1.before(week2)) {
            count = 0 - count;
        }

        return count;
    }
}
