/*
 * Callback through which the month and week adapters report a tapped day.
 */
package cn.norvavio.work.appmarket.schedule.calendar;

import java.util.Calendar;

public interface OnDateSelectedListener {
    void onDateSelected(Calendar date);
}
