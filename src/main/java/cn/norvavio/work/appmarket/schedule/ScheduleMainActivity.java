/*
 * The main schedule screen. It hosts ScheduleMainFragment and tracks the date last selected there.
 * The toolbar's add button opens the add screen with a default time: the selected day combined
 * with the current hour and minute.
 */
package cn.norvavio.work.appmarket.schedule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.norvavio.work.appmarket.schedule.calendar.CalendarUtil;

import java.util.Calendar;

public class ScheduleMainActivity extends ScheduleBaseActivity {

    private ScheduleMainFragment.DateSelectListener calendarListener;
    /**
     * Null until a date is selected. In that case, adding uses the current time.
     */
    private Calendar selectedDate = null;

    public static void start(Context context) {
        Intent intent = new Intent(context, ScheduleMainActivity.class);
        context.startActivity(intent);
    }

    /*以选中日期和当前时分打开新建日程页*/
    private void startAddSchedule() {
        Calendar calendar = CalendarUtil.getChinaCalendar();
        if (selectedDate == null) {
            selectedDate = calendar;
        } else {
            // Keeps the selected day but takes the hour and minute from now: with now at 14:25,
            // the result is the selected day at 14:25. This changes the Calendar the fragment
            // passed in.
            selectedDate.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
            selectedDate.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
        }
        ScheduleAddActivity.start(this, selectedDate.getTimeInMillis());
    }

    @Override
    protected Fragment createFragment() {
        ScheduleMainFragment fragment = ScheduleMainFragment.newInstance();
        fragment.setOnDateSelectListener(calendarListener);
        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Created before super.onCreate, because the base onCreate calls createFragment, which
        // hands this listener to the fragment. On recreation, the restored fragment is reused and
        // createFragment is not called.
        calendarListener = new ScheduleMainFragment.DateSelectListener() {
            @Override
            public void onDateSelected(Calendar date) {
                selectedDate = date;
            }
        };
        super.onCreate(savedInstanceState);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAddSchedule();
            }
        });
    }

}
