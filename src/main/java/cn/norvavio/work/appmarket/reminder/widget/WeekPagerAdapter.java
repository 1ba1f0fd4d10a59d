/*
 * Pages a calendar one week at a time. Each adapter position is a zero-based count of weeks from
 * the week that holds the range minimum, and each page is a WeekView built for the first day of
 * that week. The nested WeekRange does all the position arithmetic. It moves the minimum back to
 * the first day of its week, counts whole weeks up to the maximum, and turns positions into dates
 * in steps of seven days. The other overrides only call the superclass.
 */
package cn.norvavio.work.appmarket.reminder.widget;

import android.view.View;
import android.view.ViewGroup;

import cn.norvavio.work.appmarket.reminder.widget.format.DayFormatter;
import cn.norvavio.work.appmarket.reminder.widget.format.TitleFormatter;
import cn.norvavio.work.appmarket.reminder.widget.format.WeekDayFormatter;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WeekPagerAdapter extends CalendarPagerAdapter {

    public WeekPagerAdapter(MaterialCalendarView mcv) {
        super(mcv);
    }

    @Override
    protected int getPositionForItem(CalendarPage item) {
        // The cast expects the item to be a WeekView, the type that createItem produces for this
        // adapter.
        return getPositionForWeek((WeekView) item);
    }

    protected int getPositionForWeek(WeekView view) {
        // A page maps to a position through its first day. A page whose first day is 14 days after
        // the range start maps to position 2.
        CalendarDay day = view.getFirstViewDay();
        RangeInfo range = getRangeInfo();
        return range.getPositionForDay(day);
    }

    @Override
    protected CalendarPage createItem(int position) {
        return createWeekView(position);
    }

    protected WeekView createWeekView(int position) {
        // The first day of week comes from a default-locale Calendar, the same source createRange
        // uses. This keeps page start dates on WeekRange's week boundaries.
        return new WeekView(calendarView, getDateAt(position), Calendar.getInstance().getFirstDayOfWeek());
    }

    @Override
    protected RangeInfo createRange(CalendarDay min, CalendarDay max) {
        return new WeekRange(min, max, Calendar.getInstance().getFirstDayOfWeek());
    }

    @Override
    public int getPositionForDay(CalendarDay day) {
        return super.getPositionForDay(day);
    }

    @Override
    protected boolean isWeekViewItem(Object object) {
        return object instanceof WeekView;
    }

    @Override
    public CalendarPagerAdapter wrapAdapter(CalendarPagerAdapter adapter) {
        return super.wrapAdapter(adapter);
    }

    @Override
    public int getCurrentIndex() {
        return super.getCurrentIndex();
    }

    @Override
    public void setCurrentIndex(int index) {
        super.setCurrentIndex(index);
    }

    @Override
    public void setRange(CalendarDay min, CalendarDay max) {
        super.setRange(min, max);
    }

    @Override
    public RangeInfo getRangeInfo() {
        return super.getRangeInfo();
    }

    @Override
    public void setWeekStart(int value) {
        super.setWeekStart(value);
    }

    @Override
    public void clearSelection() {
        super.clearSelection();
    }

    @Override
    public void selectPosition(int position) {
        super.selectPosition(position);
    }

    @Override
    public List getSelectedDates() {
        return super.getSelectedDates();
    }

    @Override
    public void setMode(int mode) {
        super.setMode(mode);
    }

    @Override
    public void setMaxPosition(int maxPosition) {
        super.setMaxPosition(maxPosition);
    }

    @Override
    public CalendarDay getDateAt(int position) {
        return super.getDateAt(position);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return super.isViewFromObject(view, o);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object o) {
        super.destroyItem(container, position, o);
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return super.getPageTitle(position);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public void refreshViews() {
        super.refreshViews();
    }

    @Override
    public void setDayFormatter(DayFormatter formatter) {
        super.setDayFormatter(formatter);
    }

    @Override
    public void setTitleFormatter(TitleFormatter formatter) {
        super.setTitleFormatter(formatter);
    }

    @Override
    public void setWeekDayFormatter(WeekDayFormatter formatter) {
        super.setWeekDayFormatter(formatter);
    }

    @Override
    public void setDaySelected(CalendarDay date, boolean selected) {
        super.setDaySelected(date, selected);
    }

    @Override
    public void setSelectedDates(List selectedDates) {
        super.setSelectedDates(selectedDates);
    }

    @Override
    public void setSelectionEnabled(boolean enabled) {
        super.setSelectionEnabled(enabled);
    }

    /**
     * Stores only the start day, already moved to a week boundary, and the number of weeks.
     * Positions are offsets in weeks from that start.
     */
    public static class WeekRange implements RangeInfo {
        private final CalendarDay start;
        private final int weekCount;

        public WeekRange(CalendarDay min, CalendarDay max, int firstDayOfWeek) {
            this.start = findWeekStart(min, firstDayOfWeek);
            // The +1 counts the week that contains max itself. With start on day 1 and max on day
            // 18, the gap is 17 days, and 17 / 7 gives 2 whole weeks. weekCount is then 3, for the
            // weeks starting on days 1, 8 and 15.
            this.weekCount = countWeeks(start, max) + 1;
        }

        private int countWeeks(CalendarDay min, CalendarDay max) {
            Date minDate = min.getDate();
            Date maxDate = max.getDate();
            long diff = maxDate.getTime() - minDate.getTime();
            // Rounding to whole days, rather than truncating, stops a span that is an hour short
            // of whole days, such as one across a daylight-saving change, from losing a day. A day
            // before start gives a non-positive result, because integer division truncates toward
            // zero: -3 days gives week 0.
            long days = Math.round(diff / (double) TimeUnit.DAYS.toMillis(1));
            int weeks = (int) (days / 7);
            return weeks;
        }

        private CalendarDay findWeekStart(CalendarDay day, int firstDayOfWeek) {
            Calendar calendar = Calendar.getInstance();
            day.copyTo(calendar);
            // Steps back one day at a time until the weekday matches, so it takes at most six
            // steps, and a day already on firstDayOfWeek is kept. A Thursday with Monday as the
            // first day moves back three days. firstDayOfWeek must be a Calendar.DAY_OF_WEEK value
            // from 1 to 7 for the loop to end.
            while (calendar.get(Calendar.DAY_OF_WEEK) != firstDayOfWeek) {
                calendar.add(Calendar.DAY_OF_WEEK, -1);
            }
            return CalendarDay.from(calendar);
        }

        @Override
        public int getWeekCount() {
            return weekCount;
        }

        @Override
        public int getPositionForDay(CalendarDay day) {
            // A day's position is the number of whole weeks between the start and that day.
            return countWeeks(start, day);
        }

        @Override
        public CalendarDay getDateAt(int position) {
            Calendar calendar = Calendar.getInstance();
            start.copyTo(calendar);
            // Adding to DAY_OF_MONTH lets Calendar roll over into later months. Position 5 from
            // January 29 adds 35 days and gives March 5 in a non-leap year.
            calendar.add(Calendar.DAY_OF_MONTH, position * 7);
            return CalendarDay.from(calendar);
        }
    }
}
