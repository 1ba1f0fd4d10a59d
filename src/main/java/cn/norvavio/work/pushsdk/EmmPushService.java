/*
 * Runs a background push session and keeps it alive. onCreate builds a partial wake lock and calls
 * startPush. startPush reads server settings from shared preferences, picks a LongPushSession or
 * PollPushSession, starts it and schedules a repeating wake-up alarm. The alarm reaches
 * TickAlarmReceiver, which sends a TICK back through onStartCommand, while RESET and STOPPUSH
 * restart or stop the session.
 */
package cn.norvavio.work.pushsdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import cn.norvavio.work.pushsdk.session.LongPushSession;
import cn.norvavio.work.pushsdk.session.PollPushSession;
import cn.norvavio.work.pushsdk.session.PushSession;
import cn.norvavio.work.pushsdk.receiver.TickAlarmReceiver;

public class EmmPushService extends Service {

	PushSession pushSession;

	public static boolean running = false;

	PowerManager.WakeLock wakeLock;

	protected PendingIntent alarmIntent;

	public EmmPushService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		{
			final PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "EmmPushService");
			// Not reference-counted, so one release frees the lock however many acquire calls came
			// before it.
			wakeLock.setReferenceCounted(false);
		}

		startPush();

		running = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (pushSession != null) {
			try {
				pushSession.stop();
			} catch (Exception e) {
			}
		}

		releaseWakeLock();

		running = false;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With START_STICKY the system may recreate the service with a null intent, and then only
		// onCreate's own startPush runs.
		if (intent != null) {
			String cmd = intent.getStringExtra("CMD");
			if (cmd == null) {
				cmd = "";
			}

			if (cmd.equals("TICK")) {
				acquireWakeLock();
			}

			if (cmd.equals("RESET")) {
				acquireWakeLock();

				startPush();
			} else if (cmd.equals("STOPPUSH")) {
				acquireWakeLock();

				stopPush();
			}

		}

		return START_STICKY;
	}

	private void acquireWakeLock() {
		if (wakeLock != null && !wakeLock.isHeld()) {
			// A timed acquire, so the lock lapses after 60 000 ms even if nothing releases it; a
			// lock that is already held keeps its old timeout.
			wakeLock.acquire(60 * 1000);
		}
	}

	private void cancelAlarm() {
		if (alarmIntent == null) {
			return;
		}
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.cancel(alarmIntent);
	}

	protected void startPush() {

		SharedPreferences settings = getSharedPreferences(PushConfig.PREFS_NAME, MODE_PRIVATE);
		String url = settings.getString(PushConfig.KEY_URL, "");
		int port = settings.getInt(PushConfig.KEY_PORT, 0);
		int delay = settings.getInt(PushConfig.KEY_DELAY, 0);
		String key = settings.getString(PushConfig.KEY_SECRET, "");
		boolean isLongPush = settings.getBoolean(PushConfig.KEY_LONG_PUSH, true);

		// Without a URL or secret the method returns before stopPush, so any running session and
		// its alarm stay as they were.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {
			return;
		}

		// Stops the old session and cancels its alarm first, so RESET replaces a session rather
		// than adding one.
		stopPush();

		try {
			PushConfig config = new PushConfig(1, url, PushUtils.decrypt(key), port, delay);

			// The long-push flag defaults to true, so a missing preference selects
			// LongPushSession.
			if (!isLongPush) {

				pushSession = new PollPushSession(this, config);
			} else {
				pushSession = new LongPushSession(this, config);
			}

			pushSession.setInterval(240);
			pushSession.start();

			scheduleAlarm();
		} catch (Exception e) {
			stopPush();
			Toast.makeText(getApplicationContext(), "操作失败：" + e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}

	protected void stopPush() {
		if (pushSession != null) {
			try {
				pushSession.stop();
			} catch (Exception e) {
			}
		}

		cancelAlarm();
	}

	public void releaseWakeLock() {
		if (wakeLock != null) {
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
	}

	protected void scheduleAlarm() {
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent i = new Intent(this, TickAlarmReceiver.class);

		// Repeating alarm that sends a TICK to this service every five minutes.
		alarmIntent = PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		// The first trigger is now, so a TICK follows right away. Request code 0 with
		// FLAG_UPDATE_CURRENT reuses one PendingIntent, so a later call replaces this alarm and
		// cancelAlarm can remove it.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 5 * 60 * 1000, alarmIntent);
	}
}
