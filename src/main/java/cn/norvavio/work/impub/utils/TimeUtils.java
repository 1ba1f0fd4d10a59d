/*
 * Formats call durations and message timestamps using the device's default time zone. formatTime
 * labels today's and yesterday's times with caller-supplied words and otherwise shows the full
 * date and time.
 */
package cn.norvavio.work.impub.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    public static String formatDuration(long durationInMills) {
        long second = durationInMills / 1000;
        // Milliseconds are truncated to whole seconds first. For example, 3725000 ms is 3725 s,
        // shown as "1:02:05", and 65000 ms is shown as "01:05".
        if (second > 3600) {
            return String.format("%d:%02d:%02d", second / 3600, (second % 3600) / 60, (second % 60));
        } else {
            return String.format("%02d:%02d", (second % 3600) / 60, (second % 60));
        }
    }

    /**
     * 格式化会话中的时间
     * @param timeInMillis 毫秒时间戳
     * @param todayString "今天"字符串
     * @param yesterdayString "昨天"字符串
     * @return 格式化后的时间串
     */
    public static String formatTime(long timeInMillis,String todayString,String yesterdayString) {
        Date _date = new Date(timeInMillis);

        Date currentDate = new Date();
        // Today is tested before yesterday, and anything else gets the full date.
        if (isSameDay(_date,currentDate))
            return todayString + " " + new SimpleDateFormat("HH:mm").format(_date);
        else if (isYesterday(timeInMillis)) {
            return yesterdayString + " " + new SimpleDateFormat("HH:mm").format(_date);
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(_date);
    }

    public static boolean isSameDay(Date date, Date other) {

        // Two dates fall on the same day when their yyyy-MM-dd strings match in the default zone.
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        String timeLabel = dayFormat.format(date);
        String preTimeLabel = dayFormat.format(other);

        return timeLabel.equals(preTimeLabel);
    }

    private static boolean isYesterday(long inMills) {
        boolean result = false;
        long startTimeInMills = 0;
        Calendar startTime = Calendar.getInstance();
        // The bounds run from 00:00:00.000 to 23:59:59.999 of the day before now, in the default
        // zone.
        startTime.add(Calendar.DATE, -1);
        startTime.set(Calendar.HOUR_OF_DAY, 0);
        startTime.set(Calendar.MINUTE, 0);
        startTime.set(Calendar.SECOND, 0);
        startTime.set(Calendar.MILLISECOND, 0);
        Date startDate = startTime.getTime();
        startTimeInMills = startDate.getTime();

        long endTimeInMills = 0;
        Calendar endTime = Calendar.getInstance();
        endTime.add(Calendar.DATE, -1);
        endTime.set(Calendar.HOUR_OF_DAY, 23);
        endTime.set(Calendar.MINUTE, 59);
        endTime.set(Calendar.SECOND, 59);
        endTime.set(Calendar.MILLISECOND, 999);
        Date endDate = endTime.getTime();
        endTimeInMills = endDate.getTime();

        if (inMills > startTimeInMills && inMills < endTimeInMills) {
            result = true;
        }
        return result;
    }
}
