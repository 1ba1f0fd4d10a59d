package cn.norvavio.work.appmarket.reminder.widget;

/**
 * What a {@link DayDecorator2} may change on a day of the calendar.
 */
public class DayViewFacade {

    boolean daysDisabled;

    public void setDaysDisabled(boolean disabled) {
        daysDisabled = disabled;
    }
}
