/*
 * Lets the user pick a reminder day on a month calendar and an hour and minute on two wheel
 * pickers, starting from the millisecond time passed to newInstance. onCreate reads that default
 * and the invoke key from the host activity's intent, and onCreateView then builds the widgets
 * from them. getSelectedTimeInMillis joins the calendar's selected day with the picker values.
 * Unless the invoke key matches the date-select string, paging stops at the current month and days
 * before today are disabled. While resumed, a back-key listener on the host ReminderDateActivity
 * cancels and finishes it.
 */
package cn.norvavio.work.appmarket.reminder;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.norvavio.work.appmarket.R;
import cn.norvavio.work.appmarket.reminder.widget.CalendarDay;
import cn.norvavio.work.appmarket.reminder.widget.DayDecorator2;
import cn.norvavio.work.appmarket.reminder.widget.DayViewFacade;
import cn.norvavio.work.appmarket.reminder.widget.MaterialCalendarView;
import cn.norvavio.work.appmarket.reminder.widget.NumberPicker;
import cn.norvavio.work.appmarket.reminder.widget.OnMonthChangedListener;
import cn.norvavio.work.base.ToastUtil;

import java.util.Calendar;

public class ReminderDateFragment extends Fragment {
    public static final String TAG = ReminderDateFragment.class.getSimpleName();

    private MaterialCalendarView calendarView;
    private NumberPicker hourPicker, minutePicker;
    /**
     * Working date shared by initViews, both calendar listeners and getSelectedTimeInMillis.
     * onCreate replaces it with the default time from the arguments.
     */
    private Calendar selectedDate = Calendar.getInstance();
    private ReminderDateActivity activity;
    private BackKeyHost.BaseKeyListener backKeyListener;
    /**
     * Stays null unless the host intent carries a non-empty invoke key. isDateSelectMode compares
     * against it.
     */
    private String invokeKey;

    /**
     * The default time goes in under the same key that onCreate reads back. A missing value falls
     * back to 0 there.
     */
    public static ReminderDateFragment newInstance(long defaultTime) {
        Bundle intent = new Bundle();
        intent.putLong("cn.norvavio.work.default.date", defaultTime);
        ReminderDateFragment fragment = new ReminderDateFragment();
        fragment.setArguments(intent);
        return fragment;
    }

    private void initViews(View view) {

        calendarView = (MaterialCalendarView) view.findViewById(R.id.reminder_calendar_view);
        // First day of the current month. For example, on the 15th the minimum is the 1st, so
        // earlier months cannot be paged to, while DateRangeDecorator greys out the 1st to the
        // 14th.
        Calendar	tempCalendar = CalendarDay.today().getCalendar();
        tempCalendar.set(Calendar.DAY_OF_MONTH, 1);
        if (!isDateSelectMode()) {
            calendarView.setMinimumDate(tempCalendar);
        }
        // Selects the default day and opens the calendar on its month.
        calendarView.setSelectedDate(selectedDate);
        calendarView.setCurrentDate(selectedDate);
        calendarView.addDecorator(new DateRangeDecorator());

        calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {

            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                // Picks which day to select on the newly shown page: the working date if the
                // months match, else today if it is today's month, else the 1st. Only the month
                // fields are compared.
                CalendarDay appearPageOne = CalendarDay.from(date.getYear(), date.getMonth(), 1);
                if (date.getMonth() == selectedDate.get(Calendar.MONTH)) {
                    calendarView.setSelectedDate(selectedDate);
                } else if (date.getMonth() == CalendarDay.today().getMonth()) {
                    calendarView.setSelectedDate(CalendarDay.today());
                } else {
                    calendarView.setSelectedDate(appearPageOne);
                }
                Log.i(TAG, "SelectTime " + selectedDate.get(Calendar.YEAR) + "  " + selectedDate.get(Calendar.MONTH) + "  " + selectedDate.get(Calendar.DAY_OF_MONTH) + "   \n  页面切换的第一日  " + appearPageOne.getMonth() + " 月  " + appearPageOne.getDay());
            }
        });

        // On every touch event, the calendar's current selection is copied into selectedDate. The
        // listener returns true for each event.
        calendarView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                selectedDate = calendarView.getSelectedDate().getCalendar();
                ToastUtil.showToastRes(getActivity(), selectedDate.get(Calendar.DAY_OF_MONTH));
                return true;
            }
        });

        // Hours wrap around within 0 to 23 and are shown through the market_reminder_np format.
        // Blocking descendant focus keeps the picker's inner text field from taking focus.
        hourPicker = (NumberPicker) view.findViewById(R.id.reminder_hour);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setValue(selectedDate.get(Calendar.HOUR_OF_DAY));
        hourPicker.setWrapSelectorWheel(true);
        hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        hourPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int v) {
                return getString(R.string.market_reminder_np, v);
            }
        });

        // Minutes wrap around within 0 to 59 and use the same format string as the hours.
        minutePicker = (NumberPicker) view.findViewById(R.id.reminder_minute);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setValue(selectedDate.get(Calendar.MINUTE));
        minutePicker.setWrapSelectorWheel(true);
        minutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        minutePicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int v) {
                return getString(R.string.market_reminder_np, v);
            }
        });
    }

    /**
     * Case-insensitive match against the date-select string. A null invokeKey gives false, because
     * equalsIgnoreCase(null) is false.
     */
    private boolean isDateSelectMode() {
        return getString(R.string.market_schedule_date_select).equalsIgnoreCase(invokeKey);
    }

    /**
     * When a day is selected, its date is taken and only the hour and minute are overwritten from
     * the pickers. For example, the selected 10th with pickers at 8 and 30 gives 08:30 on the
     * 10th. With no selection, the stored selectedDate is returned as it is.
     */
    public long getSelectedTimeInMillis() {
        if (calendarView.getSelectedDate() != null) {
            selectedDate.setTimeInMillis(calendarView.getSelectedDate().getCalendar().getTimeInMillis());
            selectedDate.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
            selectedDate.set(Calendar.MINUTE, minutePicker.getValue());
        }

        return selectedDate.getTimeInMillis();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the argument this is 0, which is the epoch.
        long defaultTime = getArguments().getLong("cn.norvavio.work.default.date", 0);
        selectedDate = Calendar.getInstance();
        selectedDate.setTimeInMillis(defaultTime);
        selectedDate.set(Calendar.HOUR_OF_DAY, selectedDate.get(Calendar.HOUR_OF_DAY));
        // The host must be a ReminderDateActivity; otherwise this cast throws. onPause and
        // onResume depend on it.
        activity = (ReminderDateActivity) getActivity();
        // Back cancels the date pick and closes the host. Other keys are not consumed.
        backKeyListener = new BackKeyHost.BaseKeyListener() {
            @Override
            public boolean onKey(int keyCode, KeyEvent event) {
                boolean consume = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // 返回键
                    getActivity().setResult(Activity.RESULT_CANCELED);
                    getActivity().finish();
                    consume = true;
                }
                return consume;
            }
        };

        // The invoke key is taken only when non-empty, so an empty extra leaves invokeKey null.
        if (!TextUtils.isEmpty(getActivity().getIntent().getStringExtra
                ("cn.norvavio.work.appmarket.invoke.key"))) {
            invokeKey = getActivity().getIntent().getStringExtra("cn.norvavio.work.appmarket.invoke.key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.market_reminder_calender_dialog, container, false);
        // initViews relies on selectedDate and invokeKey, which onCreate has already set.
        initViews(view);

        return view;
    }


    @Override
    public void onPause() {
        super.onPause();
        // The key listener is held only while this fragment is resumed.
        activity.clearKeyListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.setKeyListener(backKeyListener);
        Log.i(TAG, selectedDate.get(Calendar.YEAR) + "  " + selectedDate.get(Calendar.MONTH) + "  " + selectedDate.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Disables days earlier than today, except in date-select mode, where no day is decorated.
     */
    private class DateRangeDecorator implements DayDecorator2 {

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            if (isDateSelectMode()) {
                return false;
            }
            return day.isBefore(CalendarDay.today());
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.setDaysDisabled(true);
        }
    }
}
