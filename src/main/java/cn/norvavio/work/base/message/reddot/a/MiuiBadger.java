/*
 * Sets a message count on the notification by reflection on its extraNotification field. The value
 * comes from getBadgeCount(), not from the count argument. The count is then recorded through the
 * shared setNotificationCount step.
 */
package cn.norvavio.work.base.message.reddot.a;

import android.app.Notification;
import android.content.Context;

import cn.norvavio.work.base.message.reddot.Badger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class MiuiBadger extends Badger {
    @Override
    public List<String> getSupportedPackages() {
        return Arrays.asList("com.miui.miuilite",
                "com.miui.home",
                "com.miui.miuihome",
                "com.miui.miuihome2",
                "com.miui.mihome",
                "com.miui.mihome2");
    }

    @Override
    public void sendBadge(Context context, Notification notification, int id, int num, int count) {

        try {
            // Clears bit 0x2 of the notification flags before the count is set.
            notification.flags &= ~0x2;
            int badgeCount = getBadgeCount();
            Field field = notification.getClass().getDeclaredField("extraNotification");
            Object extraNotification = field.get(notification);

            Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            method.invoke(extraNotification, badgeCount);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Kept in finally, so setNotificationCount runs whether or not the reflective calls
            // succeeded.
            setNotificationCount(notification, id, context);
        }
    }
}
