package cn.norvavio.work.appmarket.reminder.widget;

/**
 * Changes how the days it picks are shown on a {@link MaterialCalendarView}.
 */
public interface DayDecorator2 {

    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}
