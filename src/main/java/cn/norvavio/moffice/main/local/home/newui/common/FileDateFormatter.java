/*
 * Turns a file timestamp in milliseconds into a label relative to now. Anything under thirty days
 * becomes a count of minutes, hours or days, and anything older becomes a short localized date
 * that shows the year only when it differs from the current year.
 */
package cn.norvavio.moffice.main.local.home.newui.common;

import android.content.Context;

import cn.norvavio.moffice.other.Define;
import cn.norvavio.moffice.other.util.DateUtil;
import cn.norvavio.moffice.resource.R;

import java.util.Date;

public class FileDateFormatter {

	private static final long ONE_MINUTE = 1000 * 60;
	private static final long ONE_HOUR = ONE_MINUTE * 60;
	private static final long ONE_DAY = ONE_HOUR * 24;
	/**
	 * A month is a fixed thirty days, so a file 45 days old takes the date branch and one 29 days
	 * old shows as 29 days.
	 */
	private static final long ONE_MONTH = ONE_DAY * 30;

	@SuppressWarnings("deprecation")
	public static String format(Context context, long time) {
		Date self = new Date(time);
		Date now = new Date();
		long dist = now.getTime() - time;

		if (dist >= ONE_MONTH) {
			return DateUtil.formatShortForLanguage(self, Define.uiLanguage, self.getYear() != now.getYear());
		} else if (dist >= ONE_DAY) {
			// Integer division truncates, so a file 47 hours old reads as 1 day.
			return String.format(context.getString(R.string.home_file_date_day), dist / ONE_DAY);
		} else if (dist >= ONE_HOUR) {
			return String.format(context.getString(R.string.home_file_date_hour), dist / ONE_HOUR);
		} else if (dist >= ONE_MINUTE) {
			return String.format(context.getString(R.string.home_file_date_minute), dist / ONE_MINUTE);
		} else {
			// Anything under a minute is reported as one minute, including future timestamps where
			// dist is negative.
			return String.format(context.getString(R.string.home_file_date_minute), 1);
		}
	}
}
