/*
 * Relays each alarm from EmmPushService back to it as a TICK, which holds a wake lock for up to a
 * minute, but only when PushUtils reports a usable network.
 */
package cn.norvavio.work.pushsdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.norvavio.work.pushsdk.EmmPushService;
import cn.norvavio.work.pushsdk.PushUtils;

public class TickAlarmReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {

    if (PushUtils.isNetworkAvailable(context)) {

      Intent serviceIntent = new Intent(context, EmmPushService.class);
      serviceIntent.putExtra("CMD", "TICK");
      context.startService(serviceIntent);
    }

  }
}
