/*
 * Publishes a badge count to the launcher through two broadcasts, one naming the app's launcher
 * component and one naming its package. The count is first recorded on the notification through
 * the shared setNotificationCount step. When no launcher activity is found for the app, only that
 * first step runs and nothing is broadcast.
 */
package cn.norvavio.work.base.message.reddot.a;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import cn.norvavio.work.base.message.reddot.Badger;

import java.util.Arrays;
import java.util.List;

public class HtcBadger extends Badger {
    @Override
    public List<String> getSupportedPackages() {
        return Arrays.asList("com.htc.launcher");
    }

    @Override
    public void sendBadge(Context context, Notification notification, int id, int num, int count) {

        // Runs before the launcher check, so the notification side is updated even when the
        // broadcasts are skipped.
        setNotificationCount(notification, id, context);

        if (getLauncherActivity(context) == null) {
            return;
        }
        ComponentName componentName = new ComponentName(context.getPackageName(), getLauncherActivity(context));
        Intent intent1 = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
        // flattenToShortString gives the package and class as one string for the COMPONENT extra.
        intent1.putExtra("com.htc.launcher.extra.COMPONENT", componentName.flattenToShortString());
        intent1.putExtra("com.htc.launcher.extra.COUNT", count);
        context.sendBroadcast(intent1);

        // A second broadcast carries the same count, keyed by package name instead of by
        // component.
        Intent localIntent = new Intent("com.htc.launcher.action.UPDATE_SHORTCUT");
        localIntent.putExtra("packagename", context.getPackageName());
        localIntent.putExtra("count", count);
        context.sendBroadcast(localIntent);
    }
}
