package cn.norvavio.moffice.other.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.norvavio.moffice.other.ActivityStack;
import cn.norvavio.moffice.other.OfficeApplication;

/**
 * Office-wide actions between the app's processes. An editor process that exits sends
 * "stop all"; every process that has resumed an office activity listens for it and finishes
 * its activities.
 */
public class BroadcastHelper {
    private static final String ACTION_STOP_ALL = "cn.norvavio.moffice.stop.all.process";
    private static BroadcastReceiver stopReceiver;

    /**
     * Starts listening for "stop all" once per process.
     */
    public static synchronized void onResume() {
        if (stopReceiver == null) {
            stopReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ActivityStack.getInstance().finishAll();
                }
            };
            Context context = OfficeApplication.getInstanceFromBase();
            IntentFilter filter = new IntentFilter(ACTION_STOP_ALL);
            if (android.os.Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(stopReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(stopReceiver, filter);
            }
        }
    }

    /**
     * Sends the action to this app's processes only.
     */
    public static void send(String action) {
        Context context = OfficeApplication.getInstanceFromBase();
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
    }
}
