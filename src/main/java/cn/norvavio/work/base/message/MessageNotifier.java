/*
 * Posts and cancels app notifications through a HeadsUpManager owned by one lazily created
 * process-wide instance. Each public notify method picks a notification id, builds an Intent and
 * text, and passes them to showNotification (heads-up) or showNotificationQuiet (no heads-up).
 * Both of those drop the request while BaseActivity reports an active activity. Fixed ids name
 * single slots, so a repost replaces the earlier notice and the matching cancel method withdraws
 * it. Ids for app-and-tag keys come from getNotifyId, while notifyWithNewId draws a fresh id on
 * every call. A phone-state listener registered at construction keeps isIdle current, and
 * buildNotification reads it to choose the defaults value.
 */
package cn.norvavio.work.base.message;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import cn.norvavio.work.base.R;
import cn.norvavio.work.base.BaseActivity;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.contacts.launcher.ILauncher;
import cn.norvavio.work.base.contacts.launcher.UILauncher;
import cn.norvavio.work.base.eventcenter.EventBus2;
import cn.norvavio.work.base.eventcenter.EventName;
import cn.norvavio.work.base.message.headsup.HeadsUp;
import cn.norvavio.work.base.message.headsup.HeadsUpManager;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class MessageNotifier {
    /**
     * Source of ids for notifyWithNewId; starting at 1000 keeps them clear of the fixed slots, and
     * of getNotifyId's ids until those reach 1000.
     */
    private static final AtomicInteger idGenerator = new AtomicInteger(1000);
    private static MessageNotifier instance = null;
    private HeadsUpManager headsUpManager;
    /**
     * Written by the call-state callback and read whenever a notification is built; stays true
     * until the first callback says otherwise.
     */
    private boolean isIdle = true;
    /**
     * Maps appID + "_" + tag to the id first handed out for that pair, so one app-and-tag pair
     * always reuses one notification slot.
     */
    private HashMap<String, Integer> notifyIdMap = new HashMap<>();
    /**
     * Last id given out by getNotifyId; it is pre-incremented, so the first key gets 101.
     */
    private int notifyId = 100;

    public static MessageNotifier getInstance() {
        if (instance == null) {
            instance = new MessageNotifier();
        }
        return instance;
    }

    /**
     * headsUpManager is assigned only inside registerPhoneListener, so every notify and cancel
     * method depends on this call having run.
     */
    private MessageNotifier() {
        registerPhoneListener();
    }

    private HeadsUp buildNotification(String title, String message, String messageTicker, int number, Intent intent, boolean isHeadsUp) {
        // Every notification shares request code 0 and FLAG_UPDATE_CURRENT. An
        // intent matching an existing PendingIntent therefore replaces that PendingIntent's extras
        // instead of creating a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(BaseApplication.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        HeadsUp.Builder builder = new HeadsUp.Builder(BaseApplication.getInstance());
        // An active call switches defaults from 5 to 4; the ticker and the expanded BigTextStyle
        // both use the message text.
        builder.setWhen(System.currentTimeMillis()).setDefaults(this.isIdle ? 5 : 4).setContentTitle(title).setContentText(message).setTicker(messageTicker).setAutoCancel(true).setShowWhen(true).setContentIntent(pendingIntent).setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        builder.setSmallIcon(R.drawable.notify_icon_normal);
        if (isHeadsUp) {
            builder.setHeadsUpMode(1);
        } else {
            builder.setHeadsUpMode(0);
        }
        return builder.build();
    }

    /**
     * Example: a first call with ("a", "x") stores a_x -> 101, then ("b", "y") gets 102, and ("a",
     * "x") again returns 101. The method is synchronized so two threads cannot both miss the map
     * and hand out two ids for one key.
     */
    private synchronized int getNotifyId(String appID, String tag) {
        int existNoticeID;
        String key = appID + "_" + tag;
        Integer integer = this.notifyIdMap.get(key);
        if (integer != null) {
            existNoticeID = integer;
        } else {
            this.notifyId++;
            this.notifyIdMap.put(key, this.notifyId);
            existNoticeID = this.notifyId;
        }
        return existNoticeID;
    }

    /**
     * Listens for LISTEN_CALL_STATE on the application context.
     */
    private void registerPhoneListener() {
        Context context = BaseApplication.getInstance().getApplicationContext();
        this.headsUpManager = HeadsUpManager.getInstance(context);
        ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Ringing and off-hook both clear isIdle.
                if (state == TelephonyManager.CALL_STATE_IDLE) {
                    MessageNotifier.this.isIdle = true;
                } else {
                    MessageNotifier.this.isIdle = false;
                }
            }
        }, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void cancel(int notify_id) {
        this.headsUpManager.cancel(notify_id);
    }

    public void notifyReminder(int number, Intent i) {
        // Uses reminder slot 6; the count is formatted into the body string, and cancelReminder
        // clears the slot.
        showNotification(6, i, BaseApplication.getInstance().getResources().getString(R.string.reminder_head), String.format(BaseApplication.getInstance().getResources().getString(R.string.reminder_notify), Integer.valueOf(number)), number);
    }

    public void showNotification(int notification_id, Intent i, String title, String messageTicker, int number) {
        // Nothing is posted while an activity name is recorded as active, so these notices appear
        // only when no screen of the app is reported in front.
        if (BaseActivity.mCurrentActiveActivityName == null) {
            this.headsUpManager.notify(notification_id, buildNotification(title, messageTicker, messageTicker, number, i, true), true);
        }
    }

    public void notifyChat(int number, boolean isFirstNotify) {
        Intent intent;
        try {
            // If building the chat list intent throws, an empty Intent is used and the
            // notification is still posted.
            intent = UILauncher.getInstance().buildIntent(BaseApplication.getInstance(), ILauncher.UIType.ChatListUI, null);
        } catch (Exception e) {
            intent = new Intent();
            e.printStackTrace();
        }
        intent.putExtra("MESSAGE_INTENT_KEY", true);
        // SINGLE_TOP reuses a chat list activity already at the top of the stack instead of
        // stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        showNotification(5, intent, BaseApplication.getInstance().getResources().getString(R.string.notify_talk_title), String.format(BaseApplication.getInstance().getResources().getString(R.string.notify_talk_body), Integer.valueOf(number)), number);
    }

    public void notifyUpdate(Intent i, String title, String messageTicker) {
        // Uses quiet slot 8, which cancelPending or cancelUpdate withdraws.
        showNotificationQuiet(8, i, title, messageTicker, 1);
    }

    /**
     * Withdraws the quiet notification that notifyUpdate posted.
     */
    public void cancelPending() {
        cancel(8);
    }

    public void notifyMessageUpdate(Intent i, String title, String messageTicker, int number) {
        // The MESSAGE_UPDATE event goes out even when showNotification suppresses the notification
        // itself.
        EventBus2.getInstance().sendEvent(EventName.MESSAGE_UPDATE);
        showNotification(2, i, title, messageTicker, number);
    }

    public void cancelByKey(String appID, String tag) {
        // An appID/tag pair never seen before gets a new id allocated here, so the cancel targets
        // an id that nothing was posted under.
        cancel(getNotifyId(appID, tag));
    }

    public void notifyClassIntent(String appID, String tag, String title, String messageTicker, int number) {
        int key = getNotifyId(appID, tag);
        Intent i = new Intent();
        // Targets the start activity by class name, so the launch does not depend on an intent
        // filter.
        i.setClassName(BaseApplication.getInstance(), "cn.norvavio.work.StartActivity");
        i.putExtra("MESSAGE_INTENT_KEY", true);
        showNotification(key, i, title, messageTicker, number);
    }

    public void cancelTalk() {
        cancel(5);
    }

    public void cancelMessageUpdate() {
        cancel(2);
    }

    public void showNotificationQuiet(int notification_id, Intent i, String title, String messageTicker, int number) {
        if (BaseActivity.mCurrentActiveActivityName == null) {
            this.headsUpManager.notify(notification_id, buildNotification(title, messageTicker, messageTicker, number, i, false), false);
        }
    }

    public void notifyInvite(Intent i, String title, String messageTicker) {
        showNotificationQuiet(9, i, title, messageTicker, 1);
    }

    public void notifyChatList(String title, String messageTicker) {
        // Slot 11 is cleared before reposting, so no earlier chat list notice remains if
        // showNotification suppresses the new one.
        cancelChatList();
        // This empty Intent is kept if buildIntent throws below.
        Intent intent = new Intent();
        try {
            intent = UILauncher.getInstance().buildIntent(BaseApplication.getInstance(), ILauncher.UIType.ChatListUI, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showNotification(11, intent, title, messageTicker, 1);
    }

    public void cancelChatList() {
        cancel(11);
    }

    public void notifyWithNewId(Intent i, String title, String messageTicker) {
        // getAndIncrement gives each call a distinct id, so these notices stack instead of
        // replacing one another. The id is not returned, so within this class only dismissAll
        // reaches them.
        showNotificationQuiet(idGenerator.getAndIncrement(), i, title, messageTicker, 1);
    }

    public void cancelReminder() {
        cancel(6);
    }

    public void notifyMarketUpdate(Intent intent, String title, String messageTicker) {
        showNotification(10, intent, title, messageTicker, 1);
    }

    public void dismissAll() {
        this.headsUpManager.cancelAll();
    }

    public void cancelUpdate() {
        this.headsUpManager.cancel(8);
    }
}
