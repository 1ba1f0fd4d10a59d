/*
 * Helpers over ReminderDataItem lists from the data store: lookup by id, time formatting, and
 * building the list for display. That list puts the uncompleted reminders first, earliest first,
 * followed by the completed ones, latest first.
 */
package cn.norvavio.work.appmarket.reminder;

import android.text.TextUtils;

import cn.norvavio.work.appmarket.reminder.data.ReminderDataItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ReminderUtils {
    /**
     * Pattern shared by formatTime, with seconds included, in the default locale and time zone.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static ReminderDataItem findById(String id, List<ReminderDataItem> list) {
        // Returns null for a null or empty id, or when no item has that id; otherwise the first
        // match found in a linear scan.
        if (!TextUtils.isEmpty(id)) {
            final int size = list.size();
            for (int i = 0; i < size; ++i) {
                final ReminderDataItem item = list.get(i);

                if (item.reminderId.equals(id)) {
                    return item;
                }
            }
        }
        return null;
    }
    public static String formatTime(long time) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(time);
        return dateFormat.format(ca.getTime());
    }

    public static List<ReminderDataItem> getAllReminders() {
        List<ReminderDataItem> list = new ArrayList<>();
        List<ReminderDataItem> unCompletedList = ReminderManager.getInstance().getDataStore().getUncompletedItems();
        unCompletedList = sortReminders(unCompletedList, true);
        list.addAll(unCompletedList);

        // Completed items are sorted newest first, so a long list is cut down to its most recent
        // entries.
        if (ReminderManager.getInstance().getDataStore().getCompletedItems().size() != 0) {
            List<ReminderDataItem> completedList =
                    sortReminders(ReminderManager.getInstance().getDataStore().getCompletedItems(), false);
            if (completedList.size() > 50) {
                list.addAll(completedList.subList(0, 49));
            } else {
                list.addAll(completedList);
            }
        }
        return list;
    }

    /**
     * Changes the given list in place, both removing and sorting, and returns that same list.
     */
    public static List<ReminderDataItem> sortReminders(List<ReminderDataItem> list, final boolean ascending) {
        // drop app reminders that have no remind time
        for (int i = list.size() - 1; i >= 0; i--) {
            ReminderDataItem item = list.get(i);
            if (item.appType == 1 && item.getRemindTime() == -1) {
                list.remove(i);
            }
        }
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compare((ReminderDataItem) lhs, (ReminderDataItem) rhs);
            }

            public int compare(ReminderDataItem lhs, ReminderDataItem rhs) {
                // Orders by remind time, for example times 10 and 20 give 10 first when ascending
                // and 20 first otherwise.
                if (lhs.getRemindTime() < rhs.getRemindTime()) {
                    return ascending ? -1 : 1;
                } else if (lhs.getRemindTime() == rhs.getRemindTime()) {
                    try {
                        // Equal times are ordered by content in the same direction; if either
                        // content is null, compareTo throws, and the pair is treated as equal.
                        return ascending ? lhs.content.compareTo(rhs.content) : -lhs.content.compareTo(rhs.content);
                    } catch (NullPointerException e) {
                        return 0;
                    }
                } else {
                    return ascending ? 1 : -1;
                }
            }
        });
        return list;
    }

}
