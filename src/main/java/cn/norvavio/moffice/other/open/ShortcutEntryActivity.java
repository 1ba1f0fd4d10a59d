/*
 * Entry Activity started by a desktop shortcut. onCreate finishes at once for Intents without
 * extras or without a parseable ShortcutInfo; onResume asks once for external-storage write
 * permission and, once it is present, starts the home flow. That flow opens OpenFileCheck with the
 * original extras, the enter-home action, an open_app_from value and the handled-shortcut mark,
 * then finishes; the launched flag holds it to one start although retryLaunch calls it several
 * times.
 */
package cn.norvavio.moffice.other.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.norvavio.moffice.other.StatBroadcaster;
import cn.norvavio.moffice.other.open.ShortcutHelper.ShortcutInfo;
import cn.norvavio.moffice.other.async.MainThreadHandler;
import cn.norvavio.moffice.other.openfile.OpenFileCheck;
import cn.norvavio.work.base.permission.PermissionManager;

import java.lang.ref.WeakReference;

/**
 * 桌面快捷方式的入口, 获得存储权限后转入主界面处理.
 */
public class ShortcutEntryActivity extends Activity {

    /**
     * This Intent is what the launcher fires when the shortcut is tapped; data goes under
     * KEY_GA_TO_SEND, which onCreate reads back to decide on a stat event.
     */
    static Intent buildSendIntent(Context context, String data) {
        Intent result = new Intent("cn.norvavio.moffice.intent.action.send.deskshortcut");
        result.putExtra("KEY_GA_TO_SEND", data);
        return result;
    }

    /**
     * Set when the permission request is made, so the next resume without permission finishes
     * instead of asking again.
     */
    private boolean started = false;

    final WeakActivityHandler handler = new WeakActivityHandler(this);

    private ShortcutInfo shortcutInfo = null;

    /**
     * Guards startHomeActivity so only its first call starts OpenFileCheck and finishes.
     */
    private boolean launched = false;
    private boolean storagePermissionGranted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null || intent.getExtras() == null) {
            finish();
            return;
        }
        shortcutInfo = ShortcutInfo.fromIntent(intent);
        if (shortcutInfo == null) {
            finish();
            return;
        }

        // Only the read-later notification value sends the stat event; shortcuts built by
        // ShortcutHelper carry app_openfrom_home_shortcut here instead.
        if(getIntent().hasExtra("KEY_GA_TO_SEND") && "public_readlater_notification_click".equals(getIntent().getStringExtra("KEY_GA_TO_SEND"))){
            StatBroadcaster.sendEvent("public_readlater_noti_click");
        }

    }

    private void launchHomeSafely() {
        cancelPendingHandler();
        // startActivity and finish run on the main thread; calls from other threads are posted
        // there.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            startHomeActivity();
        } else {
            MainThreadHandler.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    startHomeActivity();
                }
            }, false);
        }
    }

    /**
     * Starting from 0, this launches at once and schedules calls with attempt 1 at 300 ms, 2 at
     * 500 ms and 3 at 600 ms; each of those calls launchHomeSafely again, which does nothing after
     * the first start, and attempt 3 schedules nothing further.
     */
    private void retryLaunch(final int attempt, final ShortcutInfo info) {
        if (attempt >= 3) {
            launchHomeSafely();
        } else {
            long delay = 300;
            if (attempt == 1)
                delay = 200;
            else if (attempt == 2)
                delay = 100;
            MainThreadHandler.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A negative attempt restarts the count at 1.
                    if (attempt < 0) {
                        retryLaunch(1, info);
                    } else {
                        retryLaunch(attempt + 1, info);
                    }
                }
            }, delay);
            launchHomeSafely();
        }
    }

    private void startHomeActivity() {
        if(!launched) {
            launched = true;
            Intent intent = new Intent(this, OpenFileCheck.class);
            intent.setAction("cn.norvavio.moffice.intent.action.deskshortcut.enter_home");
            // Extras come from the launching Intent, which onCreate checked; onNewIntent does not
            // call setIntent, so getIntent still returns that Intent.
            intent.putExtras(getIntent().getExtras());
            if (getIntent().hasExtra("open_app_from")) {
                // An existing open_app_from is copied as an int, with 254 used if it can't be read
                // as one; without that extra, 3 is used.
                intent.putExtra("open_app_from", getIntent().getIntExtra("open_app_from", 254));
            } else {
                intent.putExtra("open_app_from", 3);
            }
            // The mark lets ShortcutHelper.isHandleShortcut accept this Intent on the receiving
            // side.
            ShortcutHelper.markHandleDeskShortcut(intent, true);
            startActivity(intent);
            finish();
        }
    }

    private void cancelPendingHandler() {
        // Marking the handler cancelled and removing what == 0 messages keeps a queued message
        // from calling launchHomeSafely again.
        if (handler != null) {
            handler.cancel();
            handler.removeMessages(0);
        }
    }

    private void releaseResources() {

    }

    @Override
    protected void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume until granted, so returning from the permission request checks
        // again and closes if it is still missing. The launch starts only once storage permission is present.
        if (shortcutInfo != null && !storagePermissionGranted) {
            //检查是否有sd卡权限
            String sdCardPermission = "android.permission.WRITE_EXTERNAL_STORAGE";
            String[] mPermission = new String[]{sdCardPermission};
            if (!PermissionManager.hasPermissions(this, mPermission)) {
                if (started) {
                    finish();
                } else {
                    started = true;
                    PermissionManager.request(this, sdCardPermission);
                }
            } else {
                // Set before retryLaunch, so a later resume during the retry window doesn't start
                // a second chain.
                storagePermissionGranted = true;
                retryLaunch(0, shortcutInfo);
            }
        }
    }

    private static final class WeakActivityHandler extends Handler {
        /**
         * Held weakly so a pending message doesn't keep a destroyed activity reachable.
         */
        private final WeakReference<ShortcutEntryActivity> activityRef;
        private boolean cancelled = false;

        public WeakActivityHandler(ShortcutEntryActivity activity) {
            this.activityRef = new WeakReference<ShortcutEntryActivity>(activity);
        }

        void cancel() {
            this.cancelled = true;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after cancel, or after the activity has been collected, are
            // dropped.
            if (cancelled || activityRef == null)
                return;
            ShortcutEntryActivity activity = activityRef.get();
            if (activity == null)
                return;
            activity.releaseResources();
            activity.launchHomeSafely();
        }
    }

}
