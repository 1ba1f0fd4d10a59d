package cn.norvavio.work.base.message.headsup;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

/**
 * A notification with its heads-up mode: 1 pops up over the screen, 0 goes quietly to the bar.
 */
public class HeadsUp {
    private final Notification notification;
    private final int headsUpMode;

    private HeadsUp(Notification notification, int headsUpMode) {
        this.notification = notification;
        this.headsUpMode = headsUpMode;
    }

    public Notification getNotification() {
        return notification;
    }

    public boolean isHeadsUp() {
        return headsUpMode == 1;
    }

    public static class Builder {
        private final NotificationCompat.Builder builder;
        private int headsUpMode;

        public Builder(Context context) {
            builder = new NotificationCompat.Builder(context, HeadsUpManager.CHANNEL_ID);
        }

        public Builder setWhen(long when) {
            builder.setWhen(when);
            return this;
        }

        public Builder setDefaults(int defaults) {
            builder.setDefaults(defaults);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setTicker(CharSequence ticker) {
            builder.setTicker(ticker);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setShowWhen(boolean show) {
            builder.setShowWhen(show);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder setStyle(NotificationCompat.Style style) {
            builder.setStyle(style);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setHeadsUpMode(int mode) {
            headsUpMode = mode;
            builder.setPriority(mode == 1 ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_DEFAULT);
            return this;
        }

        public HeadsUp build() {
            return new HeadsUp(builder.build(), headsUpMode);
        }
    }
}
