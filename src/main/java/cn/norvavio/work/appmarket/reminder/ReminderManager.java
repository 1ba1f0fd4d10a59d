/*
 * Process-wide holder for reminder work. init must run before getInstance, which throws otherwise.
 * It hands out the signed-in user's data store and arms AlarmManager broadcasts to
 * ReminderReceiver. Whenever that store reports a change, refreshAlarms cancels the alarms it
 * armed before and arms one for each due reminder, plus one for the next midnight. showReminder
 * rings, vibrates and opens ReMinderNotifyActivity, and release stops the sound and vibration. A
 * last-seen time is also kept in SharedPreferences.
 */
package cn.norvavio.work.appmarket.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Vibrator;

import cn.norvavio.work.appmarket.reminder.data.ReminderDataItem;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.datastorage.SessionStorage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;


public class ReminderManager {

    private static final String SHARE_PRE_KEY = "cn.norvavio.work.reminder";
    private static final String WATER_MARK_KEY = "reminder_water_mark";
    private static ReminderManager instance = null;

    private Context context;
    private cn.norvavio.work.appmarket.reminder.data.ReminderManager dataStore;

    /**
     * Kept so that release can stop whatever the last showReminder started.
     */
    Vibrator vibrator;
    MediaPlayer player;

    /** Request codes of the alarms armed last, so they can be cancelled. */
    private final List<Integer> armedAlarms = new ArrayList<>();

    /** Called by the application as it starts: the holder works with that application. */
    public static synchronized void init(Context context) {
        instance = new ReminderManager();
        // Keeps the application context so that the holder does not pin an activity; a later init
        // call replaces the whole instance.
        instance.context = context.getApplicationContext();
    }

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
                // The player is only released when it is still playing, and the field is cleared
                // in any case, so the next showReminder creates a new one.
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
        // Returns 0 if no value has been stored yet.
        return context.getSharedPreferences(SHARE_PRE_KEY, Context.MODE_PRIVATE).getLong(WATER_MARK_KEY, 0);
    }

    public void setWaterMark(long time) {
        SharedPreferences sp = context.getSharedPreferences(SHARE_PRE_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(WATER_MARK_KEY, time);
        // commit writes synchronously, so the value is on disk when this returns.
        editor.commit();
    }

    /**
     * The signed-in user's reminders, loaded from the server when first asked for; a new store
     * when another user has signed in since.
     */
    public synchronized cn.norvavio.work.appmarket.reminder.data.ReminderManager getDataStore() {
        Session session = SessionStorage.getSession();
        String userId = session == null ? "" : session.userid;
        // Without a session the user id is empty. A store is rebuilt whenever the signed-in user
        // changes, and each new store re-arms the alarms on every change it reports.
        if (dataStore == null || !userId.equals(dataStore.getUserId())) {
            dataStore = new cn.norvavio.work.appmarket.reminder.data.ReminderManager(context, userId,
                    session == null ? "" : session.token);
            dataStore.addListener(new cn.norvavio.work.appmarket.reminder.data.ReminderManager.ReminderListener() {
                @Override
                public void onChanged() {
                    refreshAlarms();
                }
            });
        }
        return dataStore;
    }

    /**
     * Reloads the list when the server holds a newer one (the day or the clock changed).
     */
    public void refreshTodayReminders() {
        getDataStore().checkForUpdates();
    }

    /**
     * Arms one alarm for each uncompleted reminder still to come, and one for the next midnight;
     * the alarms armed before are cancelled first.
     */
    public synchronized void refreshAlarms() {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling matches on action, target class and request code; extras are ignored, so a
        // null id is enough to find each earlier alarm.
        for (int code : armedAlarms) {
            alarms.cancel(alarmIntent(code, "cn.norvavio.work.reminder", null));
        }
        armedAlarms.clear();
        long now = System.currentTimeMillis();
        List<ReminderDataItem> items = new ArrayList<>(getDataStore().reminders);
        for (ReminderDataItem item : items) {
            // Only uncompleted (state 0) reminders in the future are armed; for example, at 10:00
            // a reminder due at 09:30 is skipped.
            if (item.getState() == 0 && item.getRemindTime() > now) {
                // The request code comes from the reminder id's hash, so each reminder gets its
                // own PendingIntent, which can later be cancelled by the same code.
                int code = item.reminderId.hashCode();
                alarms.set(AlarmManager.RTC_WAKEUP, item.getRemindTime(),
                        alarmIntent(code, "cn.norvavio.work.reminder", item.reminderId));
                armedAlarms.add(code);
            }
        }
        // Example: at 15:20 this gives 00:00 on the next day. The midnight alarm uses request code
        // 0 with its own action, which keeps it apart from reminder alarms. It is not tracked in
        // armedAlarms; setting the same PendingIntent again replaces the earlier midnight alarm.
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        alarms.set(AlarmManager.RTC_WAKEUP, midnight.getTimeInMillis(),
                alarmIntent(0, "cn.norvavio.work.reminder.zero.time", null));
    }

    private PendingIntent alarmIntent(int code, String action, String reminderId) {
        Intent intent = new Intent(action);
        intent.setClass(context, ReminderReceiver.class);
        intent.putExtra("cn.norvavio.work.reminder.id", reminderId);
        // FLAG_UPDATE_CURRENT puts the new extras on an existing PendingIntent with the same code
        // and action.
        return PendingIntent.getBroadcast(context, code, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Rings, vibrates and opens the alert screen for the reminder that came due.
     */
    public void showReminder(Context context, ReminderDataItem item) {
        // Stops any sound or vibration still running from an earlier alert before starting new
        // ones.
        release();
        try {
            player = MediaPlayer.create(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            // MediaPlayer.create returns null when the ringtone cannot be prepared, and the alert
            // then goes on silently.
            if (player != null) {
                player.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // The pattern waits 0 ms, vibrates 800 ms and pauses 400 ms; a repeat index of 0 loops
            // it until release cancels it.
            vibrator.vibrate(new long[]{0, 800, 400}, 0);
        }
        Intent intent = new Intent(context, ReMinderNotifyActivity.class);
        intent.putExtra("cn.norvavio.work.reminder.id", item.reminderId);
        // NEW_TASK is needed because the context passed in need not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A push from the management server says the reminders changed.
     */
    public void handleEmmEvent() {
        refreshTodayReminders();
    }

    public void release() {
        // Called by ReMinderNotifyActivity when the alert is left with back.
        stopSound();
        stopVibration();
    }
}
