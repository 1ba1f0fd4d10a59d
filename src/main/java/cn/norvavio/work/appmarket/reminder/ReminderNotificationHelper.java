/*
 * Dismisses the reminder notification by delegating to the shared message notifier.
 */
package cn.norvavio.work.appmarket.reminder;

import cn.norvavio.work.base.message.MessageNotifier;

public class ReminderNotificationHelper {

    public static void dismissNotification(String reminderId) {
        MessageNotifier.getInstance().cancelReminder();
    }

}
