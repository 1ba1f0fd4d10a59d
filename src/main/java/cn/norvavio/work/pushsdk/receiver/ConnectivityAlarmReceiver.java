/*
 * When a broadcast arrives and PushUtils reports a usable network, sends RESET so EmmPushService
 * rebuilds its session from stored settings; otherwise does nothing.
 */
package cn.norvavio.work.pushsdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.norvavio.work.pushsdk.EmmPushService;
import cn.norvavio.work.pushsdk.PushUtils;

public class ConnectivityAlarmReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {

    if (PushUtils.isNetworkAvailable(context)) {

      Intent serviceIntent = new Intent(context, EmmPushService.class);
      serviceIntent.putExtra("CMD", "RESET");
      context.startService(serviceIntent);
    }

  }
}
