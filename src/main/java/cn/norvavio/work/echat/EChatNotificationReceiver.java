/*
 * Handles Rong push callbacks: an arriving notification is only logged, and a tap on one opens the
 * app's StartActivity with an extra marking that it came from a message.
 */
package cn.norvavio.work.echat;

import android.content.Context;
import android.content.Intent;

import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.NeededForReflection;

import io.rong.push.common.RLog;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

@NeededForReflection
public class EChatNotificationReceiver extends PushMessageReceiver {

    @Override
    public boolean onNotificationMessageArrived(Context context, PushNotificationMessage pushNotificationMessage) {
        RLog.i("EChatNotificationReceiver", "onNotificationMessageArrived ");
        // Returning false leaves the arrival unclaimed by this receiver.
        return false;
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushNotificationMessage pushNotificationMessage) {
        RLog.i("EChatNotificationReceiver", "onNotificationMessageClicked ");
        Intent intent = new Intent();
        // The target is named by a string, so the class is resolved at run time within the
        // application's package.
        intent.setClassName(BaseApplication.getInstance(), "cn.norvavio.work.StartActivity");
        intent.putExtra("MESSAGE_INTENT_KEY", true);
        // NEW_TASK is needed because the receiver's context is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // Returning true claims the click as handled here.
        return true;
    }
}
