/*
 * Keeps one user's reminders in memory and mirrors every change to the server through
 * ReminderRemoteApi. Each change is applied to the list and announced to listeners before the
 * request goes out. A failure marks the item's opState and retries three times, the first at once
 * and the rest five seconds apart on a Timer, then shows a toast and leaves the item for
 * syncPending. New items carry a "local_id_" id until their add succeeds; addsInFlight and
 * updatesWhileAdding hold edits made meanwhile, and finishAdd replays them. Each response's
 * watermark is stored on the app-wide ReminderManager singleton, which checkForUpdates compares
 * against to decide on a full reload.
 */
package cn.norvavio.work.appmarket.reminder.data;

import android.content.Context;
import android.util.Log;

import cn.norvavio.work.appmarket.R;
import cn.norvavio.work.appmarket.reminder.data.ReminderDataItem.OP_STATE;
import cn.norvavio.work.base.GsonUtil;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.http.DefaultResponseCallback;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ReminderManager {

    public interface ReminderCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Public, and rewritten from network callbacks as well as by callers; contains and remove here
     * match by reminderId through ReminderDataItem.equals.
     */
    public List<ReminderDataItem> reminders;
    private List<ReminderListener> listeners;
    private ReminderRemoteApi remoteApi;
    private Context context;
    private String userId;
    /**
     * Server items whose delete gave up after its retries; they are already gone from reminders,
     * and syncPending sends their deletes again.
     */
    private List<ReminderDataItem> pendingDeletes;
    /**
     * Identity-based, so membership survives replaceLocalId changing the id that equals compares;
     * holds items whose add request is pending or being retried.
     */
    private Set<ReminderDataItem> addsInFlight;
    /**
     * Items edited while their add was pending; finishAdd sends one update for each, carrying the
     * item's latest fields.
     */
    private Set<ReminderDataItem> updatesWhileAdding;

    /**
     * The reminders of one user; the list is loaded from the server at once.
     */
    public ReminderManager(Context context, String userId, String token) {
        this.context = context;
        this.userId = userId;
        reminders = new ArrayList<ReminderDataItem>();
        listeners = new ArrayList<ReminderListener>();
        pendingDeletes = new ArrayList<ReminderDataItem>();
        addsInFlight = Collections.newSetFromMap(new IdentityHashMap<ReminderDataItem, Boolean>());
        updatesWhileAdding = Collections.newSetFromMap(new IdentityHashMap<ReminderDataItem, Boolean>());
        remoteApi = new ReminderRemoteApi(userId, token);
        // No callback: the list stays empty until the response arrives and mergeReminders fills
        // it.
        loadFromServer(null);
    }

    public String getUserId() {
        return userId;
    }

    public interface ReminderListener {
        void onChanged();
    }

    public void addListener(ReminderListener l) {
        // contains uses equals, so a listener that is already registered is not added twice.
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    /**
     * Short form: remindTime doubles as settingTime, appType is 0, and the created item is not
     * returned.
     */
    public void addReminder(String content, long remindTime, int type, final ReminderCallback cb) {
        addReminder(content, remindTime, remindTime, type, 0, cb);
    }

    /**
     * Adds optimistically: the item, with a "local_id_" id, is in reminders and listeners have
     * been told before the server answers. The item is returned at once, and its id changes later.
     * A null remind_time is stored as -1.
     */
    public ReminderDataItem addReminder(String content, long setting_time,
                                        Long remind_time, int type, int data_app_type,
                                        final ReminderCallback cb) {
        final ReminderDataItem item = new ReminderDataItem();
        item.userId = userId;
        item.content = content;
        item.setRemindTime(remind_time == null ? -1 : remind_time);
        item.setSettingTime(setting_time);
        item.type = type;
        item.appType = data_app_type;

        item.reminderId = newLocalId();

        reminders.add(item);
        notifyListeners();
        // Registered before the request, so an updateReminder that arrives during the add is
        // deferred by addToServer instead of sending a second add.
        addsInFlight.add(item);
        remoteApi.addReminder(item, new DefaultResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                // The server id replaces the local one; from here on, updateReminder takes the
                // update path for this item.
                replaceLocalId(item, response.optString("reminderId", ""));
                item.opState = OP_STATE.normal;
                saveWatermark(response);
                finishAdd(item);
                if (cb != null) {
                    cb.onSuccess();
                }
            }

            @Override
            public void onServerError(int statusCode, String content) {
                // The caller hears of the first failure at once; the retries that follow report
                // nothing to cb.
                if (cb != null) {
                    cb.onFailure();
                }
                item.opState = OP_STATE.failed_add;
                retryAdd(item, 0, 3);
            }
        });
        return item;
    }

    /**
     * Drops the cached list for the server's copy; items not yet on the server are kept.
     */
    public void clear() {
        loadFromServer(null);
    }

    public void notifyListeners() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onChanged();
        }
    }

    /**
     * Builds, without adding it to the list, a daily (type 1) sign-in item with appType 3 or
     * sign-out item with appType 4, with its text from string resources and both times unset.
     */
    private ReminderDataItem createSignReminder(boolean isSignIn) {
        ReminderDataItem item = new ReminderDataItem();
        item.reminderId = newLocalId();
        item.userId = userId;
        int id;
        if (isSignIn) {
            id = R.string.market_signin_in;
        } else {
            id = R.string.market_signin_out;
        }
        item.content = context.getResources().getString(id);
        item.setRemindTime(-1);
        item.setSettingTime(-1);
        item.type = 1;
        item.appType = isSignIn ? 3 : 4;
        return item;
    }

    /**
     * Called with 0 after the first failure, so up to three more add requests go out: retryTimes
     * 0, 1 and 2 send, and 3 stops with a toast. It also stops, without a toast, once the item has
     * left reminders. In both cases the item leaves the in-flight sets, and opState stays
     * failed_add for syncPending.
     */
    private void retryAdd(final ReminderDataItem item, final int retryTimes, final int maxRetryTimes) {
        if (retryTimes >= maxRetryTimes || !reminders.contains(item)) {
            addsInFlight.remove(item);
            updatesWhileAdding.remove(item);
            if (retryTimes >= maxRetryTimes) {
                notifyConnectFailed();
            }
            return;
        }
        remoteApi.addReminder(item, new DefaultResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                replaceLocalId(item, response.optString("reminderId", ""));
                item.opState = OP_STATE.normal;
                saveWatermark(response);
                finishAdd(item);
            }

            @Override
            public void onServerError(int statusCode, String content) {
                new Timer().schedule(new TimerTask() {

                    @Override
                    public void run() {
                        retryAdd(item, retryTimes + 1, maxRetryTimes);
                    }
                }, 5000);
            }
        });
    }

    /**
     * Ensures one sign-in (appType 3) and one sign-out (appType 4) reminder exist and sets both of
     * their times. refreshRemindTime moves a time that has already passed to its next daily
     * occurrence; for example, 09:00 yesterday becomes the next 09:00 after now. Newly created
     * items still have local ids, so updateReminder adds them to the server rather than updating
     * them.
     */
    public synchronized void updateSignTimes(long signInTime, long signOutTime) {
        ReminderDataItem item = findSignInReminder();
        if (item == null) {
            item = createSignReminder(true);
            reminders.add(item);
        }
        item.setRemindTime(signInTime);
        item.setSettingTime(signInTime);
        item.refreshRemindTime();
        updateReminder(item, null);

        item = findSignOutReminder();
        if (item == null) {
            item = createSignReminder(false);
            reminders.add(item);
        }
        item.setRemindTime(signOutTime);
        item.setSettingTime(signOutTime);
        item.refreshRemindTime();
        updateReminder(item, null);
    }


    /**
     * Reopens a completed item: state 0 only clears completeTime, which is why a null calendar is
     * accepted here.
     */
    public void reactivate(final ReminderDataItem item) {
        item.setStateAt(0, null);
        updateReminder(item, null);
    }

    /**
     * The delete is sent even when the item is not in the list, which is how syncPending and
     * finishAdd delete items already dropped locally. The request waits 1000 ms first, and the id
     * is read after that wait.
     */
    public void removeReminder(final ReminderDataItem item, final ReminderCallback cb) {
        boolean removed = reminders.remove(item);
        if (removed) {
            notifyListeners();
        }
        remoteApi.deleteReminder(item, new DefaultResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                saveWatermark(response);
                item.opState = OP_STATE.normal;
                if (cb != null) {
                    cb.onSuccess();
                }
            }

            @Override
            public void onServerError(int statusCode, String content) {
                if (cb != null) {
                    cb.onFailure();
                }
                // An item with a local id is not on the server yet, so a failed delete of it is not
                // retried here; finishAdd deletes it if its add later succeeds.
                if (!isLocalItem(item)) {
                    item.opState = OP_STATE.failed_delete;
                    retryDelete(item, 0, 3);
                }
            }
        }, 1000);
    }

    public void completeReminder(final ReminderDataItem item, Calendar cal) {
        item.setStateAt(1, cal);
        updateReminder(item, null);
    }

    /**
     * After three failed retries, the item joins pendingDeletes once (matched by id) so that
     * syncPending can resend it. Retries send with delay 0 because the Timer has already waited.
     */
    private void retryDelete(final ReminderDataItem item, final int retryTimes, final int maxRetryTimes) {
        if (retryTimes >= maxRetryTimes) {
            if (!pendingDeletes.contains(item)) {
                pendingDeletes.add(item);
            }
            notifyConnectFailed();
            return;
        }
        remoteApi.deleteReminder(item, new DefaultResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                saveWatermark(response);
                item.opState = OP_STATE.normal;
            }

            @Override
            public void onServerError(int statusCode, String content) {
                new Timer().schedule(new TimerTask() {

                    @Override
                    public void run() {
                        retryDelete(item, retryTimes + 1, maxRetryTimes);
                    }
                }, 5000);
            }
        }, 0);
    }

    /**
     * Deletes the first sign-in and the first sign-out reminder found; each delete completes
     * asynchronously.
     */
    public synchronized void resetSignReminders() {
        ReminderDataItem item = findSignInReminder();
        if (item != null) {
            removeReminder(item, null);
        }
        item = findSignOutReminder();
        if (item != null) {
            removeReminder(item, null);
        }
    }

    private ReminderDataItem findSignInReminder() {
        int size = reminders.size();
        ReminderDataItem item;
        for (int i = 0; i < size; i++) {
            item = reminders.get(i);
            if (item.appType == 3) {
                return item;
            }
        }
        return null;
    }

    private ReminderDataItem findSignOutReminder() {
        int size = reminders.size();
        ReminderDataItem item;
        for (int i = 0; i < size; i++) {
            item = reminders.get(i);
            if (item.appType == 4) {
                return item;
            }
        }
        return null;
    }

    /**
     * Same three-retry schedule as retryAdd but without the list check; on exhaustion opState
     * stays failed_update for syncPending.
     */
    private void retryUpdate(final ReminderDataItem item, final int retryTimes, final int maxRetryTimes) {
        if (retryTimes >= maxRetryTimes) {
            notifyConnectFailed();
            return;
        }
        remoteApi.updateReminder(item, new DefaultResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                item.opState = OP_STATE.normal;
                saveWatermark(response);
            }

            @Override
            public void onServerError(int statusCode, String content) {
                new Timer().schedule(new TimerTask() {

                    @Override
                    public void run() {
                        retryUpdate(item, retryTimes + 1, maxRetryTimes);
                    }
                }, 5000);
            }
        });
    }

    /**
     * Resends what failed earlier: failed adds through addToServer, which defers items still in
     * flight, and failed updates through updateReminder. It then resends every pending delete. An
     * item marked failed_delete was already removed from reminders, so pendingDeletes is the only
     * way to reach it.
     */
    public void syncPending() {
        int size = reminders.size();
        int i;
        for (i = 0; i < size; i++) {
            ReminderDataItem item = reminders.get(i);
            OP_STATE state = item.opState;
            if (state != OP_STATE.normal) {
                if (state == OP_STATE.failed_add) {
                    addToServer(item, null);
                } else if (state == OP_STATE.failed_update) {
                    updateReminder(item, null);
                }
            }
        }
        // Walks backwards; each entry leaves pendingDeletes only when its delete succeeds, in a
        // later network callback.
        for (i = pendingDeletes.size() - 1; i >= 0; i--) {
            final ReminderDataItem item = pendingDeletes.get(i);
            removeReminder(item, new ReminderCallback() {

                @Override
                public void onSuccess() {
                    try {
                        pendingDeletes.remove(item);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure() {
                    // ignore
                }
            });
        }
    }

    private void addToServer(final ReminderDataItem item, final ReminderCallback cb) {
        // Set.add returns false when this same object already has an add pending. The edit is then
        // recorded, and finishAdd sends it as an update once the server id arrives.
        if (!addsInFlight.add(item)) {
            updatesWhileAdding.add(item);
            return;
        }
        remoteApi.addReminder(item, new DefaultResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                replaceLocalId(item, response.optString("reminderId", ""));
                item.opState = OP_STATE.normal;
                saveWatermark(response);
                finishAdd(item);
                if (cb != null) {
                    cb.onSuccess();
                }
            }

            @Override
            public void onServerError(int statusCode, String content) {
                if (cb != null) {
                    cb.onFailure();
                }
                item.opState = OP_STATE.failed_add;
                retryAdd(item, 0, 3);
            }
        });
    }

    private void replaceLocalId(ReminderDataItem item, String id) {
        item.reminderId = id;
        notifyListeners();
    }

    /**
     * Runs after each successful add. If the item was removed from reminders meanwhile, its
     * earlier delete used the local id and was not retried, so it is now deleted by its server id.
     * Otherwise, a recorded edit is sent once as an update.
     */
    private void finishAdd(ReminderDataItem item) {
        addsInFlight.remove(item);
        boolean resend = updatesWhileAdding.remove(item);
        if (!reminders.contains(item)) {
            removeReminder(item, null);
        } else if (resend) {
            updateReminder(item, null);
        }
    }

    /**
     * Listeners are notified before the request, so the list shows the edit at once. A failure
     * reports to cb immediately and then retries through retryUpdate.
     */
    public void updateReminder(final ReminderDataItem item, final ReminderCallback cb) {
        if (isLocalItem(item)) {
            // still has a local id: add it to the server instead
            notifyListeners();
            addToServer(item, null);
        } else {
            notifyListeners();
            remoteApi.updateReminder(item, new DefaultResponseCallback() {

                @Override
                public void onSuccess(JSONObject response) {
                    saveWatermark(response);
                    item.opState = OP_STATE.normal;
                    if (cb != null) {
                        cb.onSuccess();
                    }
                }

                @Override
                public void onServerError(int statusCode, String content) {
                    if (cb != null) {
                        cb.onFailure();
                    }
                    item.opState = OP_STATE.failed_update;
                    retryUpdate(item, 0, 3);
                }
            });
        }
    }

    /**
     * Local ids are recognized only by the prefix that newLocalId gives them.
     */
    private static boolean isLocalItem(ReminderDataItem item) {
        return item.reminderId.startsWith("local_id_");
    }

    private static String newLocalId() {
        return "local_id_" + System.currentTimeMillis();
    }

    /**
     * Items not yet confirmed by the server; mergeReminders keeps these across a reload.
     */
    private List<ReminderDataItem> getLocalItems() {
        List<ReminderDataItem> ret = new ArrayList<ReminderDataItem>();
        ReminderDataItem item;
        int size = reminders.size();
        for (int i = 0; i < size; i++) {
            item = reminders.get(i);
            if (item.reminderId.startsWith("local_id_")) {
                ret.add(item);
            }
        }
        return ret;
    }

    /**
     * One-time items complete at calendar, while recurring ones advance only if already due;
     * either way the resulting state is sent.
     */
    public void advanceReminder(ReminderDataItem item, Calendar calendar) {
        item.completeOrAdvance(calendar);
        updateReminder(item, null);
    }

    public void removeListener(ReminderListener l) {
        if (l == null) {
            return;
        }
        if (listeners.contains(l)) {
            listeners.remove(l);
        }
    }

    // synchronize if reminders modified
    public void checkForUpdates() {
        // Reloads when the server's watermark is newer than the stored one, or when it cannot be
        // parsed; a missing field reads as an empty string, and Long.valueOf throws
        // NumberFormatException on it.
        remoteApi.fetchWatermark(new DefaultResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    long newWm = Long.valueOf(response.optString("watermark"));
                    if (newWm > cn.norvavio.work.appmarket.reminder.ReminderManager.getInstance().getWaterMark()) {
                        loadFromServer(null);
                    }
                } catch (NumberFormatException e) {
                    loadFromServer(null);
                }
            }
        });
    }

    // snooze
    public void scheduleReminder(final ReminderDataItem item, Calendar cal) {
        // Seconds and milliseconds are zeroed on the caller's Calendar itself, so 10:07:42.5
        // snoozes to 10:22:00.
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        item.setRemindTimeDelayed(cal);
        updateReminder(item, null);
    }

    // remoteReload
    private void loadFromServer(final ReminderCallback callback) {
        remoteApi.fetchReminders(new DefaultResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                // The list arrives as a JSON string under reminderBeanLst and is parsed by Gson
                // into new ReminderDataItem objects.
                List<ReminderDataItem> serverItems = GsonUtil.fromJsonList(
                        response.optString("reminderBeanLst", ""),
                        new TypeToken<ArrayList<ReminderDataItem>>() {
                        });
                mergeReminders(serverItems);
                saveWatermark(response);
                Log.d("Reminder", "load data successful\n " + toString());
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onServerError(int statusCode, String content) {
                Log.d("Reminder", "load data Error");
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Takes state 1 only, while getUncompletedItems takes state 0, so an item with any other state
     * value appears in neither list.
     */
    public List<ReminderDataItem> getCompletedItems() {
        ReminderDataItem item;
        List<ReminderDataItem> list = new ArrayList<ReminderDataItem>();
        int size = reminders.size();
        for (int i = 0; i < size; i++) {
            item = reminders.get(i);
            if (item.getState() == 1) {
                list.add(item);
            }
        }
        return list;
    }

    public List<ReminderDataItem> getUncompletedItems() {
        ReminderDataItem item;
        List<ReminderDataItem> list = new ArrayList<ReminderDataItem>();
        int size = reminders.size();
        for (int i = 0; i < size; i++) {
            item = reminders.get(i);
            if (item.getState() == 0) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Open items whose remind time has passed, leaving out unset (-1) ones; getRemindableItems
     * differs only in keeping those, because -1 is always at or before now.
     */
    public List<ReminderDataItem> getDueItems() {
        long now = System.currentTimeMillis();
        List<ReminderDataItem> items = reminders;
        List<ReminderDataItem> due = new ArrayList<ReminderDataItem>();
        int size = items.size();
        ReminderDataItem item;
        long remindTime;
        for (int i = 0; i < size; i++) {
            item = items.get(i);
            if (item.getState() != 1) {
                remindTime = item.getRemindTime();
                if (remindTime <= now && remindTime != -1) {
                    due.add(item);
                }
            }
        }
        return due;
    }

    public List<ReminderDataItem> getRemindableItems() {
        long now = System.currentTimeMillis();
        List<ReminderDataItem> items = reminders;
        List<ReminderDataItem> due = new ArrayList<ReminderDataItem>();
        int size = items.size();
        ReminderDataItem item;
        for (int i = 0; i < size; i++) {
            item = items.get(i);
            if (item.getState() != 1) {
                if (item.getRemindTime() <= now) {
                    due.add(item);
                }
            }
        }
        return due;
    }

    /**
     * Local-id items are collected before the clear and appended after the server items. They keep
     * their object identity, so pending add callbacks still reach objects that are in the list.
     * Every server item becomes a newly parsed object, so opState values on the old objects do not
     * carry over.
     */
    private synchronized void mergeReminders(List<ReminderDataItem> serverItems) {
        List<ReminderDataItem> locals = getLocalItems();
        reminders.clear();
        if (serverItems != null) {
            reminders.addAll(serverItems);
        }
        if (locals != null) {
            reminders.addAll(locals);
        }
        notifyListeners();
    }

    /**
     * A missing or non-numeric watermark is printed and the stored value is kept.
     */
    private void saveWatermark(JSONObject response) {
        try {
            String watermakortString = response.optString("watermark");
            long watermarkValue = Long.valueOf(watermakortString);
            cn.norvavio.work.appmarket.reminder.ReminderManager.getInstance().setWaterMark(watermarkValue);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void notifyConnectFailed() {
        ToastUtil.showToastRes(context, R.string.market_reminder_server_connect_failed);
    }

    @Override
    public String toString() {
        // One Gson JSON line per item; the load log prints this.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < reminders.size(); i++) {
            builder.append(GsonUtil.toJson(reminders.get(i))).append('\n');
        }
        return builder.toString();
    }
}
