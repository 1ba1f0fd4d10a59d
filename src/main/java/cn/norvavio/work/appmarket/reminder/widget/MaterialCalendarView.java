package cn.norvavio.work.appmarket.reminder.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvavio.work.appmarket.reminder.widget.format.DayFormatter;
import cn.norvavio.work.appmarket.reminder.widget.format.MonthTitleFormatter;
import cn.norvavio.work.appmarket.reminder.widget.format.TitleFormatter;
import cn.norvavio.work.appmarket.reminder.widget.format.WeekDayFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Month calendar: a title with the previous and next month, the week day names and six weeks of
 * days. A tap selects an enabled day; days before the minimum date and days a decorator disables
 * can't be selected.
 */
public class MaterialCalendarView extends LinearLayout {

    private static final int SELECTED_COLOR = Color.rgb(0x3d, 0x8b, 0xff);

    private final TextView titleView;
    private final TextView previousView;
    private final TextView nextView;
    private final TextView[] dayViews = new TextView[42];
    private final List<DayDecorator2> decorators = new ArrayList<>();
    private final TitleFormatter titleFormatter = new MonthTitleFormatter();
    private OnMonthChangedListener monthChangedListener;
    /** First day of the month shown. */
    private CalendarDay currentMonth = monthOf(CalendarDay.today());
    private CalendarDay selectedDate;
    private CalendarDay minimumDate;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        previousView = cell(header, "<");
        titleView = cell(header, "");
        nextView = cell(header, ">");
        addView(header);
        previousView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonth(-1);
            }
        });
        nextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonth(1);
            }
        });
        LinearLayout weekDays = new LinearLayout(context);
        for (int i = 0; i < 7; i++) {
            cell(weekDays, WeekDayFormatter.DEFAULT.getWeekDayName(Calendar.SUNDAY + i).toString());
        }
        addView(weekDays);
        for (int row = 0; row < 6; row++) {
            LinearLayout week = new LinearLayout(context);
            for (int i = 0; i < 7; i++) {
                final TextView dayView = cell(week, "");
                dayView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setSelectedDate((CalendarDay) v.getTag());
                    }
                });
                dayViews[row * 7 + i] = dayView;
            }
            addView(week);
        }
        refresh();
    }

    private static TextView cell(LinearLayout row, String text) {
        TextView view = new TextView(row.getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 12, 0, 12);
        row.addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return view;
    }

    private static CalendarDay monthOf(CalendarDay day) {
        return CalendarDay.from(day.getYear(), day.getMonth(), 1);
    }

    private void showMonth(int offset) {
        Calendar calendar = currentMonth.getCalendar();
        calendar.add(Calendar.MONTH, offset);
        currentMonth = CalendarDay.from(calendar);
        refresh();
        if (monthChangedListener != null) {
            monthChangedListener.onMonthChanged(this, currentMonth);
        }
    }

    private boolean isEnabled(CalendarDay day) {
        if (minimumDate != null && day.isBefore(minimumDate)) {
            return false;
        }
        DayViewFacade facade = new DayViewFacade();
        for (DayDecorator2 decorator : decorators) {
            if (decorator.shouldDecorate(day)) {
                decorator.decorate(facade);
            }
        }
        return !facade.daysDisabled;
    }

    private void refresh() {
        titleView.setText(titleFormatter.formatTitle(currentMonth));
        previousView.setEnabled(minimumDate == null || !currentMonth.isBefore(monthOf(minimumDate))
                && !currentMonth.equals(monthOf(minimumDate)));
        Calendar calendar = currentMonth.getCalendar();
        calendar.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));
        for (TextView dayView : dayViews) {
            CalendarDay day = CalendarDay.from(calendar);
            boolean inMonth = day.getMonth() == currentMonth.getMonth();
            boolean enabled = inMonth && isEnabled(day);
            dayView.setTag(day);
            dayView.setText(inMonth ? DayFormatter.DEFAULT.formatDay(day) : "");
            dayView.setEnabled(enabled);
            dayView.setTextColor(day.equals(selectedDate) ? Color.WHITE : enabled ? Color.BLACK : Color.LTGRAY);
            dayView.setBackgroundColor(inMonth && day.equals(selectedDate) ? SELECTED_COLOR : Color.TRANSPARENT);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    public void setMinimumDate(Calendar calendar) {
        minimumDate = calendar == null ? null : CalendarDay.from(calendar);
        refresh();
    }

    public void setCurrentDate(Calendar calendar) {
        currentMonth = monthOf(CalendarDay.from(calendar));
        refresh();
    }

    public void setSelectedDate(Calendar calendar) {
        setSelectedDate(CalendarDay.from(calendar));
    }

    public void setSelectedDate(CalendarDay day) {
        selectedDate = day;
        refresh();
    }

    public CalendarDay getSelectedDate() {
        return selectedDate;
    }

    public void addDecorator(DayDecorator2 decorator) {
        decorators.add(decorator);
        refresh();
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        monthChangedListener = listener;
    }
}
