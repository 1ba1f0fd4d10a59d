/*
 * A calendar page that holds a single week. It lets every day be selected and builds one row of
 * seven day views, leaving the rest to CalendarPage.
 */
package cn.norvavio.work.appmarket.reminder.widget;

import android.annotation.SuppressLint;

import java.util.Calendar;
import java.util.Collection;

@SuppressLint("ViewConstructor")
public class WeekView extends CalendarPage {

    public WeekView(MaterialCalendarView view, CalendarDay firstViewDay, int firstDayOfWeek) {
        super(view, firstViewDay, firstDayOfWeek);
    }

    @Override
    protected boolean isDaySelectable(CalendarDay day) {
        // Always true, so no day in the week row is blocked from selection.
        return true;
    }

    @Override
    protected void decorateDays(Collection<DayDecorator> decorators, Calendar scratch) {

        // one row: seven days
        for (int k = 0; k < 7; k++) {
            addDayView(decorators, scratch);
        }
    }
}
