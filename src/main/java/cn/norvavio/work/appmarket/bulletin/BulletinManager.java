/*
 * Fetches bulletins from the portal server on a background task, sends the result to registered
 * listeners, and records per-user bulletin dates. One instance is created lazily under a lock, and
 * listeners stay registered until removed. loadBulletins starts a fetch unless one is running. The
 * task posts the session token, parses the announcement list and runs the caller's callback when
 * the request completes; then, on the main thread, each listener gets onBulletinsLoaded followed
 * by onLoadFinished. recordBulletinUpdate keeps a JSON map from user id to modify date in
 * encrypted storage and saves a matching message.
 */
package cn.norvavio.work.appmarket.bulletin;

import android.os.AsyncTask;
import android.text.TextUtils;

import cn.norvavio.work.appmarket.R;
import cn.norvavio.work.appmarket.bulletin.model.Bulletin;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.GsonUtil;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.datastorage.common.PublicPersistentKeys;
import cn.norvavio.work.base.datastorage.common.PublicStorage;
import cn.norvavio.work.base.datastorage.common.message.DaoFactory;
import cn.norvavio.work.base.datastorage.common.message.MessageDao;
import cn.norvavio.work.base.http.DefaultResponseCallback;
import cn.norvavio.work.base.http.PortalRequest;
import cn.norvavio.work.base.message.Message2;
import cn.norvavio.work.base.util.CompanySettingsUtils;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BulletinManager {
    private List<BulletinListener> listeners = new ArrayList<>();
    private static BulletinManager instance;
    private static Object lock = new Object();
    private BulletinFetchTask fetchTask;

    public interface BulletinListener {
        void onBulletinsLoaded(List<Bulletin> appInfoList);

        void onLoadFinished();
    }

    private BulletinManager() {
    }

    /**
     * Holding the lock around the whole check makes concurrent first calls share one instance, at
     * the cost of locking on every call.
     */
    public static BulletinManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new BulletinManager();
            }
            return instance;
        }
    }

    private String getNewestModifyDate(){
        // Returns the stored JSON text that maps user ids to modify dates, or an empty string when
        // nothing is stored.
        return PublicStorage.getInstance().getEncryptedString(PublicPersistentKeys.NEWEST_BULLETIN_MODIFY_DATE, "");
    }

    public void addListener(BulletinListener listener) {
        // Adding the same listener twice has no effect, so it is notified once per load.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(BulletinListener listener) {
        listeners.remove(listener);
    }

    public void loadBulletins(Runnable callback) {
        // A call made while a fetch is RUNNING is dropped along with its callback; otherwise a new
        // task replaces the old reference.
        if (fetchTask == null || fetchTask.getStatus() != AsyncTask.Status.RUNNING) {
            fetchTask = new BulletinFetchTask(callback);
            fetchTask.execute();
        }
    }

    // Stores the newest bulletin date per user and saves a matching system message.
    public void recordBulletinUpdate(String userId, long modifyDate){
        // An empty user id returns early, so nothing is stored and no message is saved.
        if(TextUtils.isEmpty(userId)){
            return;
        }
        String modifyDates = getNewestModifyDate();
        JSONObject jsonObject = null;
        // Missing or unparsable stored text starts a fresh map, which drops any earlier entries.
        if(TextUtils.isEmpty(modifyDates)){
            jsonObject = new JSONObject();
        }else {
            try {
                jsonObject = new JSONObject(modifyDates);
            } catch (JSONException e) {
                e.printStackTrace();
                jsonObject = new JSONObject();
            }
        }
        try {
            DaoFactory daoFactory = DaoFactory.getInstance();
            if (daoFactory != null){
                // Overwrites this user's entry and keeps the others. For example, with {"a":5}
                // stored, calling with user "b" and 9 writes {"a":5,"b":9}. Neither the map nor
                // the message is written when there is no DAO factory.
                jsonObject.put(userId, modifyDate);
                PublicStorage.getInstance().putEncryptedString(PublicPersistentKeys.NEWEST_BULLETIN_MODIFY_DATE, jsonObject.toString());
                Message2 message2 = new Message2();
                // The notification string resource is formatted with 0 as its argument.
                message2.setTag(String.format(BaseApplication.getInstance().getString(
                        R.string.market_bulletin_notify_update_body), 0));
                message2.setType(0);
                message2.setExt("40ScPQbRNVRkPOSTTezmvA");
                message2.setTimestamp(modifyDate);
                ((MessageDao)daoFactory.getDao("MESSAGE_DAO")).saveMessage(message2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private class BulletinFetchTask extends AsyncTask<Void, Void, List<Bulletin>> {
        private Runnable callback;
        /**
         * Set by the response callback and read after postWithRetry returns. If onSuccess has not
         * set it by then, an empty list is returned.
         */
        private List<Bulletin> result = null;

        public BulletinFetchTask(Runnable callback) {
            this.callback = callback;
        }

        @Override
        protected List<Bulletin> doInBackground(Void... args) {
            List<Bulletin> bulletinsUnion = new ArrayList<>();
            // With no session, no request is made and listeners receive an empty list.
            Session session = SessionStorage.getSession();
            if(session != null){
                PortalRequest request = new PortalRequest();
                request.addParam("token", session.token).setUrl(CompanySettingsUtils.getInstance().getLoginServerUrl() + "/portal/announcement/get").postWithRetry(new DefaultResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        result = GsonUtil.fromJsonList(response.optString("announcementList", ""),
                                new TypeToken<ArrayList<Bulletin>>() {
                                });
                    }

                    @Override
                    public void onComplete() {
                        // The callback is run from the request's onComplete rather than from
                        // onPostExecute, so it does not wait for listener notification.
                        if (callback != null) {
                            callback.run();
                        }
                    }
                });
                if(result != null){
                    bulletinsUnion.addAll(result);
                }
            }
            return bulletinsUnion;
        }

        @Override
        protected void onPostExecute(List<Bulletin> appInfoList) {
            // onPostExecute runs on the main thread, so listeners may update views.
            notifyListeners(appInfoList);
        }

        protected void notifyListeners(List<Bulletin> list) {
            // Each listener gets the list and then the finish signal before the next listener is
            // called.
            for (BulletinListener listener : listeners) {
                listener.onBulletinsLoaded(list);
                listener.onLoadFinished();
            }
        }
    }
}
