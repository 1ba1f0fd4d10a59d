/*
 * Starts EmmPushService with a TICK on every broadcast, with no network check; if the service was
 * not running, its onCreate starts the session.
 */
package cn.norvavio.work.pushsdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.norvavio.work.pushsdk.EmmPushService;

public class BootAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Intent serviceIntent = new Intent(context, EmmPushService.class);
		serviceIntent.putExtra("CMD", "TICK");
		context.startService(serviceIntent);
	}
}
