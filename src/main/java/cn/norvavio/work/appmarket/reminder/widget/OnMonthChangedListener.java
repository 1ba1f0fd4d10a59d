package cn.norvavio.work.appmarket.reminder.widget;

/**
 * Told when a {@link MaterialCalendarView} shows another month.
 */
public interface OnMonthChangedListener {

    void onMonthChanged(MaterialCalendarView widget, CalendarDay date);
}
