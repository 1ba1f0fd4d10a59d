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

  /**
   * Takes epoch seconds. Checks run in order: within a minute either way, within an hour, same
   * day, yesterday, same year, then the full date.
   */
  public static String formatRelativeTime(Context context, long timeInSeconds) {
    long timeInMillis = timeInSeconds * 1000;
    String shortName;
    Calendar discolor = Calendar.getInstance(Locale.CHINA);
    // 1分钟以内
    if (Math.abs(discolor.getTimeInMillis() - timeInMillis) < 60000) {
      shortName = context.getString(R.string.cloud_file_time_now);
    } else {
      Calendar date2 = Calendar.getInstance();
      date2.setTimeInMillis(timeInMillis);
      // 1个小时以内
      if (Math.abs(discolor.getTimeInMillis() - timeInMillis) < 3600000) {
        // A future time within the hour gives a zero or negative count, clamped to 1. For example,
        // 90 s ago gives 1.
        int minute = (int) ((discolor.getTimeInMillis() - timeInMillis) / 60000);

        if (minute <= 0) {
          minute = 1;
        }

        shortName = context
            .getString(R.string.cloud_file_time_hour_inner, Math.abs(minute));
      } else if ((date2.get(Calendar.YEAR) == discolor.get(Calendar.YEAR))
          && (date2.get(Calendar.MONTH) == discolor.get(Calendar.MONTH))
          && (date2.get(Calendar.DAY_OF_MONTH) == discolor.get(Calendar.DAY_OF_MONTH))) {
        // 今天
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        shortName = context.getString(R.string.cloud_file_time_today_inner,
            simpleDateFormat.format(date2.getTime()));
      } else {
        // From here the reference holds yesterday, not now. On January 1 the same-year check
        // therefore compares with the previous year.
        discolor.add(Calendar.DAY_OF_MONTH, -1);
        if ((date2.get(Calendar.YEAR) == discolor.get(Calendar.YEAR))
            && (date2.get(Calendar.MONTH) == discolor.get(Calendar.MONTH))
            && (date2.get(Calendar.DAY_OF_MONTH) == discolor.get(Calendar.DAY_OF_MONTH))) {
          SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
          shortName = context.getString(R.string.cloud_file_time_yesterday,
              simpleDateFormat.format(date2.getTime()));
        } else if (date2.get(Calendar.YEAR) == discolor.get(Calendar.YEAR)) {
          SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
          shortName = context.getString(R.string.cloud_file_time_year_inner,
              simpleDateFormat.format(date2.getTime()));
        } else {
          SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
          shortName = context.getString(R.string.cloud_file_time_year_outer,
              simpleDateFormat.format(date2.getTime()));
        }
      }
    }
    return shortName;
  }

}
