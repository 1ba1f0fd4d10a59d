/*
 * Reacts to broadcasts that affect reminders. A date change, a time change or a finished boot each
 * rebuild today's reminder list and then the alarms through the shared ReminderManager singleton.
 * A reminder broadcast looks up the reminder by its id extra in the manager's data store and shows
 * it. A midnight broadcast only rebuilds today's list.
 */
package cn.norvavio.work.appmarket.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.norvavio.work.appmarket.reminder.data.ReminderDataItem;
import cn.norvavio.work.base.util.DebugLogUtils;

public class ReminderReceiver extends BroadcastReceiver {

	/**
	 * Shared by the date, time and boot cases; today's list is rebuilt before the alarms are
	 * refreshed.
	 */
	private void rescheduleAll() {
		ReminderManager.getInstance().refreshTodayReminders();
		ReminderManager.getInstance().refreshAlarms();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String actionStr = intent.getAction();

		// Actions are compared one after another; an action that matches none of the five branches
		// is ignored.
		if (actionStr.equals(Intent.ACTION_DATE_CHANGED)) {
			Log.d("ReminderAlarm", "date setting changed");
			rescheduleAll();
		} else if (actionStr.equals(Intent.ACTION_TIME_CHANGED)) {
			Log.d("ReminderAlarm", "time setting changed");
			rescheduleAll();
		} else if (actionStr.equals(Intent.ACTION_BOOT_COMPLETED)) {
			// Boot clears scheduled alarms, so everything is rescheduled here.
			Log.d("ReminderAlarm", "boot completed");
			rescheduleAll();
		} else if (actionStr.equals("cn.norvavio.work.reminder")) {// 接受提醒广播
			String reminderId = intent.getStringExtra("cn.norvavio.work.reminder.id");

			ReminderDataItem item = ReminderUtils.findById(reminderId, ReminderManager
					.getInstance().getDataStore().reminders);

			Log.d("ReminderAlarm", "reminder alarm coming: reminderId="
					+ reminderId);
			
			DebugLogUtils.log(context,"reminder alarm coming:"+ ReminderUtils.formatTime(System.currentTimeMillis()));
			
			// A null item means the lookup found no reminder with this id; the alarm is then only
			// logged, not shown.
			if (item != null) {
				DebugLogUtils.log(context,"reminder alarm coming :" + item.toString());
				ReminderManager.getInstance().showReminder(context, item);
			} else {
				DebugLogUtils.log(context,"reminder content is null!");
				Log.d("ReminderAlarm", "reminder content is null!");
			}

		} else if (actionStr.equals("cn.norvavio.work.reminder.zero.time")) {// 接受0点时间广播
			
			DebugLogUtils.log(context, "welcome to new day :" + ReminderUtils.formatTime(System.currentTimeMillis()));
			// Unlike the date, time and boot cases, only today's list is rebuilt here and the
			// alarms are not refreshed.
			ReminderManager.getInstance().refreshTodayReminders();
		}

	};

}
