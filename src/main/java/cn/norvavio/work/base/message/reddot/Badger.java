package cn.norvavio.work.base.message.reddot;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import cn.norvavio.work.base.BaseApplication;

import java.util.Collections;
import java.util.List;

/**
 * Puts the unread count on the app's launcher icon, the way one launcher wants it. This plain one
 * only posts the notification that carries the count.
 */
public class Badger {

    /** The launchers (home packages) this badger serves. */
    public List<String> getSupportedPackages() {
        return Collections.emptyList();
    }

    public void sendBadge(Context context, Notification notification, int id, int num, int count) {
        setNotificationCount(notification, id, context);
    }

    /**
     * Posts the notification under its id; a null notification clears that id.
     */
    protected void setNotificationCount(Notification notification, int id, Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notification == null) {
            manager.cancel(id);
        } else {
            manager.notify(id, notification);
        }
    }

    /** The number of the app's notifications now shown. */
    protected int getBadgeCount() {
        NotificationManager manager = (NotificationManager) BaseApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return manager.getActiveNotifications().length;
    }

    /** Class name of the app's launcher activity; null when it has none. */
    protected String getLauncherActivity(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        return list.isEmpty() ? null : list.get(0).activityInfo.name;
    }
}
