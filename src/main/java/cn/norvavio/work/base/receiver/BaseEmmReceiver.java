package cn.norvavio.work.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the management server's pushes to the app; a subclass handles the ones it cares for.
 */
public class BaseEmmReceiver extends BroadcastReceiver {

    public static final String ACTION_EMM_REMINDER = "cn.norvavio.work.emm.reminder";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_EMM_REMINDER.equals(intent.getAction())) {
            onEmmReminder(context);
        }
    }

    protected void onEmmReminder(Context context) {
    }
}
