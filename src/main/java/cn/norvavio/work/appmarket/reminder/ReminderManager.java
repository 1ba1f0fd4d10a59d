package cn.norvavio.work.appmarket.reminder;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Vibrator;

import cn.norvavio.work.appmarket.reminder.data.ReminderDataStore;

/**
 * Process-wide holder for the data store, the watermark preference and the ringing alert's player
 * and vibrator. getInstance throws until the instance has been set.
 */
public class ReminderManager {

    private static final String SHARE_PRE_KEY = "cn.norvavio.work.reminder";
    private static final String WATER_MARK_KEY = "reminder_water_mark";
    private static ReminderManager instance = null;

    private Context context;
    private ReminderDataStore dataStore;

    Vibrator vibrator;
    MediaPlayer player;

    public static ReminderManager getInstance() {
        if (instance == null) {
            throw new RuntimeException("should invoke init() first");
        }
        return instance;
    }

    private void stopSound() {
        try {
            if (player != null && player.isPlaying()) {
                player.stop();
                player.release();
            }
            player = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopVibration() {
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    public long getWaterMark() {
        // Stored as a long in private preferences, and 0 when it has never been set.
        return context.getSharedPreferences(SHARE_PRE_KEY, Context.MODE_PRIVATE).getLong(WATER_MARK_KEY, 0);
    }

    public void setWaterMark(long time) {
        SharedPreferences sp = context.getSharedPreferences(SHARE_PRE_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(WATER_MARK_KEY, time);
        // commit() writes synchronously, so the caller waits until the value is stored.
        editor.commit();
    }

    public ReminderDataStore getDataStore() {
        return dataStore;
    }

    /**
     * Either part may already be stopped. Both null their field, so later calls do nothing more.
     */
    public void release() {
        stopSound();
        stopVibration();
    }
}
