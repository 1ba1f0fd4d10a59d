package io.rong.imkit.utils;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

/** Stand-in for the RongCloud IM kit's date labels: the time today, the date otherwise. */
public final class RongDateUtils {
    private RongDateUtils() {
    }

    public static String getConversationListFormatDate(long time, Context context) {
        if (time <= 0) {
            return "";
        }
        return DateUtils.isToday(time) ? DateFormat.getTimeFormat(context).format(time) : DateFormat.getDateFormat(context).format(time);
    }
}
