/*
 * Turns a file timestamp in seconds into a short localized description. The result is chosen in
 * order: within a minute, within an hour, same calendar day, previous calendar day, same year, or
 * any other year. Each step formats the time with its own string resource and date pattern.
 */
package cn.norvavio.cloud.helper;

import android.content.Context;

import cn.norvavio.cloud.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Get time description for file.
 */
public class TimeFormatter {

  public static String formatRelativeTime(Context context, long timeInSeconds) {
    // Input is in seconds, so it is scaled to milliseconds before comparing with the current time.
    long timeInMillis = timeInSeconds * 1000;
    String shortName;
    Calendar reference = Calendar.getInstance(Locale.CHINA);
    // 1分钟以内
    if (Math.abs(reference.getTimeInMillis() - timeInMillis) < 60000) {
      shortName = context.getString(R.string.cloud_file_time_now);
    } else {
      Calendar date = Calendar.getInstance();
      date.setTimeInMillis(timeInMillis);
      // 1个小时以内
      if (Math.abs(reference.getTimeInMillis() - timeInMillis) < 3600000) {
        // The difference is truncated to whole minutes, so 150 s ago gives 2. A future time, such
        // as 10 minutes ahead, gives -10, which is raised to 1 below.
        int minute = (int) ((reference.getTimeInMillis() - timeInMillis) / 60000);

        if (minute <= 0) {
          minute = 1;
        }

        shortName = context
            .getString(R.string.cloud_file_time_hour_inner, Math.abs(minute));
      } else if ((date.get(Calendar.YEAR) == reference.get(Calendar.YEAR))
          && (date.get(Calendar.MONTH) == reference.get(Calendar.MONTH))
          && (date.get(Calendar.DAY_OF_MONTH) == reference.get(Calendar.DAY_OF_MONTH))) {
        // 今天
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        shortName = context.getString(R.string.cloud_file_time_today_inner,
            simpleDateFormat.format(date.getTime()));
      } else {
        // Shifting the reference back one day turns the next check into "yesterday". The same-year
        // check after it then compares against yesterday's year, not the current year.
        reference.add(Calendar.DAY_OF_MONTH, -1);
        if ((date.get(Calendar.YEAR) == reference.get(Calendar.YEAR))
            && (date.get(Calendar.MONTH) == reference.get(Calendar.MONTH))
            && (date.get(Calendar.DAY_OF_MONTH) == reference.get(Calendar.DAY_OF_MONTH))) {
          SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
          shortName = context.getString(R.string.cloud_file_time_yesterday,
              simpleDateFormat.format(date.getTime()));
        } else if (date.get(Calendar.YEAR) == reference.get(Calendar.YEAR)) {
          SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
          shortName = context.getString(R.string.cloud_file_time_year_inner,
              simpleDateFormat.format(date.getTime()));
        } else {
          // Older dates outside that year show only the date, with no time of day.
          SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
          shortName = context.getString(R.string.cloud_file_time_year_outer,
              simpleDateFormat.format(date.getTime()));
        }
      }
    }
    return shortName;
  }

}
