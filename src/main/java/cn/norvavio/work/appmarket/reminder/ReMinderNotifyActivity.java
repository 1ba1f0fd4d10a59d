/*
 * Alert screen shown when a reminder comes due. It is started by ReminderManager.showReminder with
 * the reminder id and builds a ReminderNotifyFragment for that id. If the device is locked, it
 * adds window flags so the alert shows over the lock screen, with the wallpaper as its background.
 * Leaving with back releases the ringtone and vibration held by ReminderManager. A local cancel
 * broadcast closes the screen.
 */
package cn.norvavio.work.appmarket.reminder;

import android.app.KeyguardManager;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.WindowManager;

import cn.norvavio.work.appmarket.R;
import cn.norvavio.work.base.BasePasscodeActivity;

/**
 * Full-screen reminder alert, also shown over the lock screen. It closes itself when a local
 * "cn.norvavio.work.reminder.cancel" broadcast arrives.
 */
public class ReMinderNotifyActivity extends BasePasscodeActivity {
    public static final String simpleName = ReMinderNotifyActivity.class.getSimpleName();

    /**
     * Set by the hosted fragment so that it sees key presses; see onKeyDown.
     */
    private NotifyKeyListener keyListener;
    private BroadcastReceiver cancelReceiver;

    interface NotifyKeyListener {
        boolean onKey(int keyCode, KeyEvent event);
    }

    private boolean isKeyguardLocked() {
        KeyguardManager manager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // True while the keyguard blocks input, which is taken to mean the device is locked.
        return manager.inKeyguardRestrictedInputMode();
    }

    public void clearKeyListener() {
        keyListener = null;
    }

    public void setKeyListener(NotifyKeyListener listener) {
        keyListener = listener;
    }

    @Override
    protected boolean allowShowNoPassCode() {
        // Overrides the base-class hook to return true.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops the ringtone and vibration that ReminderManager.showReminder started for this
        // alert.
        ReminderManager.getInstance().release();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.market_reminder_notify_activity);

        if (isKeyguardLocked()) {
            WallpaperManager wpm = WallpaperManager.getInstance(this);
            // peekDrawable can return null, for example when no wallpaper drawable is available,
            // so the window background is changed only when there is one.
            if (wpm.peekDrawable() != null) {
                getWindow().setBackgroundDrawable(wpm.peekDrawable());
            }

            // show above the lock screen with the wallpaper behind it
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        Handler handler = new Handler(Looper.myLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getWindow().clearFlags(0);
            }
        }, 10 * 1000);

        FragmentManager manager = getSupportFragmentManager();
        // After recreation, the earlier fragment is restored into the container and no second one
        // is added.
        Fragment fragment = manager.findFragmentById(R.id.reminder_container);
        if (fragment == null) {
            // The id comes from the extra that ReminderManager.showReminder puts on the launching
            // intent.
            fragment = ReminderNotifyFragment.newInstance(getIntent().getStringExtra("cn.norvavio.work.reminder.id"));
            manager.beginTransaction()
                    .add(R.id.reminder_container, fragment)
                    .commit();
        }

        cancelReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("cn.norvavio.work.reminder.cancel".equalsIgnoreCase(intent.getAction())) {
                    // The receiver unregisters itself before finishing, so a second cancel
                    // broadcast does not reach it.
                    LocalBroadcastManager.getInstance(ReMinderNotifyActivity.this).unregisterReceiver(this);
                    ReMinderNotifyActivity.this.finish();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(cancelReceiver,
                new IntentFilter("cn.norvavio.work.reminder.cancel"));
    }

    @Override
    protected void onDestroy() {
        // Unregisters here too, which covers exits that do not go through the cancel broadcast,
        // such as back.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cancelReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyListener != null) {
            // The listener only observes the key; the listener's result is ignored, and the
            // default handling still runs and decides the return value.
            keyListener.onKey(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        allowShowNoPassCode();
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getWindow().clearFlags(0);
    }
}
