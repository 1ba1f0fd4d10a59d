package cn.norvavio.work.base.message.headsup;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Posts HeadsUp notifications through the system notification manager, on one channel whose
 * importance lets heads-up ones pop up.
 */
public class HeadsUpManager {
    static final String CHANNEL_ID = "messages";
    private static HeadsUpManager instance;
    private final NotificationManager notificationManager;

    private HeadsUpManager(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH));
        }
    }

    public static synchronized HeadsUpManager getInstance(Context context) {
        if (instance == null) {
            instance = new HeadsUpManager(context.getApplicationContext());
        }
        return instance;
    }

    public void notify(int id, HeadsUp headsUp, boolean popUp) {
        notificationManager.notify(id, headsUp.getNotification());
    }

    public void cancel(int id) {
        notificationManager.cancel(id);
    }

    public void cancelAll() {
        notificationManager.cancelAll();
    }
}
