/*
 * Handles the EMM reminder callback by running the base receiver's handling first, then passing
 * the event to the shared ReminderManager instance.
 */
package cn.norvavio.work.appmarket.reminder;

import android.content.Context;

import cn.norvavio.work.base.receiver.BaseEmmReceiver;

public class ReminderEmmReceiver extends BaseEmmReceiver {
	@Override
	protected void onEmmReminder(Context context) {
		super.onEmmReminder(context);
		ReminderManager.getInstance().handleEmmEvent();
	}
}
