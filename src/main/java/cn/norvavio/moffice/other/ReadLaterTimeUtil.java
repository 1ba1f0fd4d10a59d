/*
 * Formats read-later reminder timestamps for display and, only when the application reports a
 * Chinese channel, looks up reminder records through RemindManager.
 */
package cn.norvavio.moffice.other;

import android.content.Context;

import cn.norvavio.moffice.other.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ReadLaterTimeUtil {
    private static Boolean cachedFlag = null;
    private static String cachedValue = null;
    private static SimpleDateFormat dateFormat = new SimpleDateFormat(" E HH:mm", Locale.getDefault());
    private static SimpleDateFormat dateFormatWithMonth = new SimpleDateFormat("MMM d E HH:mm", Locale.getDefault());
    private static boolean enabled = false;

    public interface ReminderCallback {
    }

    public static boolean isEnabled() {
        return OfficeApplication.getInstanceFromBase().isChineseChannel();
    }

    /**
     * Today and tomorrow get a localized word followed by " E HH:mm", whose leading space
     * separates the two parts; any other day uses "MMM d E HH:mm", for example "Mar 5 Tue 14:30"
     * in an English locale.
     */
    public static String formatRemindTime(Context context, long remindTime) {
        Date date = new Date(remindTime);
        if (DateUtil.isToday(date)) {
            return context.getString(cn.norvavio.moffice.res.R.string.public_readlater_remind_today) + dateFormat.format(new Date(remindTime));
        } else if (DateUtil.isTomorrow(date)) {
            return context.getString(cn.norvavio.moffice.res.R.string.public_readlater_remind_tomorrow) + dateFormat.format(new Date(remindTime));
        } else {
            return dateFormatWithMonth.format(new Date(remindTime));
        }
    }

    /**
     * Returns null without consulting RemindManager while isEnabled() is false.
     */
    public static RecentFileRecord findItem(String itemKey) {
        return isEnabled() ? RemindManager.getInstance().getRecord(itemKey) : null;
    }
}
