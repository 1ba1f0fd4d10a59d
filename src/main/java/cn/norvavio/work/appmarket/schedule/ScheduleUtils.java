/*
 * Static helpers over the shared reminder store: getRemindersForDate picks the reminders that fall
 * on a given day according to each item's repeat type, and sortReminders orders a list by time of
 * day. Both use an item's remind time, or its setting time when the remind time is -1.
 */
package cn.norvavio.work.appmarket.schedule;

import cn.norvavio.work.appmarket.reminder.ReminderManager;
import cn.norvavio.work.appmarket.reminder.data.ReminderDataItem;
import cn.norvavio.work.appmarket.schedule.calendar.CalendarUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Utility functions for reminder actions.
 */
public class ScheduleUtils {

    /**
     * Returns the reminder data store.
     */
    public static cn.norvavio.work.appmarket.reminder.data.ReminderManager getReminderStore() {
        // The detail screen reaches the same store through
        // ReminderManager.getInstance().getDataStore().
        return ReminderManager.getInstance().getDataStore();
    }

    /**
     * Returns list of reminders to be displayed in the given date.
     *
     * @param date date of the wanted reminders
     */
    public static List<ReminderDataItem> getRemindersForDate(Calendar date) {
        // Returns a new list, so callers such as refreshList can sort it without reordering the
        // store's own list.
        List<ReminderDataItem> toShow = new ArrayList<ReminderDataItem>();
        toShow.addAll(filterByDate(date, getReminderStore().reminders));
        return toShow;
    }

    private static List<ReminderDataItem> filterByDate(Calendar dueDate, List<ReminderDataItem> items) {
        List<ReminderDataItem> result = new ArrayList<ReminderDataItem>();
        // One calendar is reused to read the fields of every item.
        Calendar calendar = CalendarUtil.getChinaCalendar();
        for (int i = 0, size = items.size(); i < size; i++) {
            ReminderDataItem item = items.get(i);
            long dateTime = item.getRemindTime();
            // -1 means no remind time, so the setting time is used instead.
            if (dateTime == -1L) {
                dateTime = item.getSettingTime();
            }
            calendar.setTimeInMillis(dateTime);
            // The repeat type decides how the day matches. Items whose type is outside 0 to 5 are
            // never returned.
            switch (item.type) {
                // ONCE type
                case 0:
                    // Exact day match: same year, month and day of month.
                    if (calendar.get(Calendar.YEAR) == dueDate.get(Calendar.YEAR)
                        && calendar.get(Calendar.MONTH) == dueDate.get(Calendar.MONTH)
                        && calendar.get(Calendar.DAY_OF_MONTH) == dueDate.get(Calendar.DAY_OF_MONTH)) {
                        result.add(item);
                    }
                    break;
                // EVERY_DAY type
                case 1:
                    // Every-day items match any date, including days before their own time.
                    result.add(item);
                    break;
                // WORKDAY type
                case 2:
                    int day = calendar.get(Calendar.DAY_OF_WEEK);
                    int selectDay = dueDate.get(Calendar.DAY_OF_WEEK);
                    // Matches only when both the item's own day and the queried day fall from
                    // Monday to Friday. For example, an item set on a Tuesday shows on Thursday
                    // but not on Saturday, and an item set on a Sunday shows on no day at all.
                    if (day != Calendar.SATURDAY && day != Calendar.SUNDAY
                        && selectDay != Calendar.SATURDAY && selectDay != Calendar.SUNDAY) {
                        result.add(item);
                    }
                    break;
                // WEEK_ONCE type
                case 3:
                    if (calendar.get(Calendar.DAY_OF_WEEK) == dueDate.get(Calendar.DAY_OF_WEEK)) {
                        result.add(item);
                    }
                    break;
                // MONTH_ONCE type
                case 4:
                    // Same day of month, so an item set on the 31st matches only in months that
                    // have a 31st.
                    if (calendar.get(Calendar.DAY_OF_MONTH) == dueDate.get(Calendar.DAY_OF_MONTH)) {
                        result.add(item);
                    }
                    break;
                // YEAR_ONCE type
                case 5:
                    // Same month and day of month, in any year.
                    if (calendar.get(Calendar.MONTH) == dueDate.get(Calendar.MONTH)
                        && calendar.get(Calendar.DAY_OF_MONTH) == dueDate.get(Calendar.DAY_OF_MONTH)) {
                        result.add(item);
                    }
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Sort reminders based on reminder time.
     */
    public static List<ReminderDataItem> sortReminders(List<ReminderDataItem> items,
                                                       final boolean timeAscending) {
        // These two calendars are reused across all comparisons instead of being allocated per
        // call.
        final Calendar firstCal = CalendarUtil.getChinaCalendar();
        final Calendar secondCal = CalendarUtil.getChinaCalendar();
        Collections.sort(items, new Comparator<ReminderDataItem>() {
            public int compareItems(ReminderDataItem item1, ReminderDataItem item2) {
                int result;
                firstCal.setTimeInMillis(
                    item1.getRemindTime() == -1L
                        ? item1.getSettingTime() : item1.getRemindTime());
                secondCal.setTimeInMillis(
                    item2.getRemindTime() == -1L
                        ? item2.getSettingTime() : item2.getRemindTime());
                // move both calendars to the same date to compare only the time of day
                firstCal.set(2000, 10, 10);
                secondCal.set(2000, 10, 10);
                if (firstCal.before(secondCal)) {
                    result = timeAscending ? -1 : 1;
                } else if (firstCal.getTimeInMillis() == secondCal.getTimeInMillis()) {
                    try {
                        result = item1.content.compareTo(item2.content);
                        if (!timeAscending) {
                            result = -result;
                        }
                    } catch (NullPointerException e) {
                        result = 0;
                    }
                } else {
                    result = timeAscending ? 1 : -1;
                }

                return result;
            }

            @Override
            public int compare(ReminderDataItem item1, ReminderDataItem item2) {
                return compareItems(item1, item2);
            }
        });
        // The input list is sorted in place, and the same list is returned.
        return items;
    }
}
