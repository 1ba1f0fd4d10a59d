/*
 * Keeps the current session's list of public services in memory and in a local store, and syncs it
 * with the login server through four background tasks: list fetch, subscribe, unsubscribe and
 * single-service fetch. The list is loaded from the store when the manager is built and replaced
 * wholesale by a list fetch. The other three tasks patch it in place through the synchronized
 * helpers. The list and subscription tasks notify registered listeners from onPostExecute on the
 * UI thread. Each caller's Runnable runs either from the response callback or from that step,
 * depending on the task.
 */
package cn.norvavio.work.base.publicservice.beans;

import android.os.AsyncTask;

import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.GsonUtil;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.http.DefaultResponseCallback;
import cn.norvavio.work.base.http.PortalRequest;
import cn.norvavio.work.base.publicservice.db.PublicServiceDao;
import cn.norvavio.work.base.util.CompanySettingsUtils;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PublicServiceManager {

    /**
     * Endpoint URLs are built once, when the manager is constructed, from the login server URL at
     * that moment. A later change to that URL is not picked up until a new manager is made.
     */
    private final String listUrl = CompanySettingsUtils.getInstance().getLoginServerUrl() + "/pubsvr/list";
    private final String subscribeUrl = CompanySettingsUtils.getInstance().getLoginServerUrl() + "/pubsvr/subscribe";
    private final String unsubscribeUrl = CompanySettingsUtils.getInstance().getLoginServerUrl() + "/pubsvr/unsubscribe";
    private final String getUrl = CompanySettingsUtils.getInstance().getLoginServerUrl() + "/pubsvr/get";

    /**
     * Single shared manager, guarded by lock and replaced whenever the session token changes.
     */
    private static PublicServiceManager instance;
    private static Object lock = new Object();

    /**
     * Token of the session this manager was built for; getInstance compares it against the current
     * session to decide whether to rebuild.
     */
    private String token;
    /**
     * Last task started of each kind. fetchList and subscribe check these to skip a request while
     * one is still running.
     */
    private FetchListTask fetchTask;
    private SubscribeTask subscribeTask;
    private UnsubscribeTask unsubscribeTask;
    private PublicServiceGetTask getTask;

    private List<Listener> listeners;
    /**
     * In-memory list handed to callers and listeners. It is null when the store cannot be obtained
     * at construction, and stays null until a list fetch succeeds.
     */
    private List<PublicService> publicServices;

    private PublicServiceManager(String token) {
        listeners = new ArrayList<Listener>();
        this.token = token;
        PublicServiceDao dao = PublicServiceDao.getInstance(BaseApplication.getInstance());
        if (dao != null) {
            publicServices = dao.getAll();
        }
    }

    /**
     * Expects a current session to exist, since its token is read without a null check. For
     * example, if the manager holds token "A" and the session now holds "B", the old manager is
     * dropped and a new one loads its list from the store.
     */
    public static PublicServiceManager getInstance() {
        synchronized (lock) {
            Session session = SessionStorage.getSession();
            // a new session token gets a fresh manager
            if (instance != null && !instance.token.equals(session.token)) {
                instance = null;
            }
            if (instance == null) {
                instance = new PublicServiceManager(session.token);
            }
            return instance;
        }
    }

    /**
     * Replaces the cached entry whose id matches service and saves it to the store. If the list is
     * null or no entry matches, the service is neither added nor saved.
     */
    private synchronized void updatePublicService(PublicService service) {
        if (publicServices != null) {
            int count = publicServices.size();
            for (int i = 0; i < count; i++) {
                PublicService m = publicServices.get(i);
                if (m.getPublicServiceId().equals(service.getPublicServiceId())) {
                    // Removing and then inserting at the same index keeps the entry in its
                    // original position. The loop breaks right after, so the size change never
                    // affects later iterations.
                    publicServices.remove(i);
                    publicServices.add(i, service);
                    PublicServiceDao dao = PublicServiceDao.getInstance(BaseApplication.getInstance());
                    if (dao != null) {
                        dao.save(service);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Changes followed on the cached object itself, so anyone holding the list from
     * getPublicServices sees the new value, and then saves that object. An id not in the list is
     * ignored.
     */
    private synchronized void setSubscribed(String publicServiceId, boolean followed) {
        if (publicServices != null) {
            int count = publicServices.size();
            for (int i = 0; i < count; i++) {
                PublicService m = publicServices.get(i);
                if (m.getPublicServiceId().equals(publicServiceId)) {
                    m.setFollowed(followed);
                    PublicServiceDao dao = PublicServiceDao.getInstance(BaseApplication.getInstance());
                    if (dao != null) {
                        dao.save(m);
                    }
                    break;
                }
            }
        }
    }

    private synchronized void setPublicServices(List<PublicService> publicServices) {
        this.publicServices = publicServices;
    }

    /**
     * Saves each fetched entry to the store one at a time; this method removes nothing for entries
     * absent from the new list.
     */
    private void cacheServices(List<PublicService> services) {
        PublicServiceDao dao = PublicServiceDao.getInstance(BaseApplication.getInstance());
        if (dao != null) {
            for (int i = 0; i < services.size(); i++) {
                dao.save(services.get(i));
            }
        }
    }

    /**
     * Ignores a listener that is already registered, so each one is called once per notification.
     */
    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * While a list fetch is running, the call is ignored and its callback is never run; only the
     * running task's callback fires.
     */
    public void fetchList(Runnable callback) {
        if (fetchTask == null || fetchTask.getStatus() != AsyncTask.Status.RUNNING) {
            fetchTask = new FetchListTask(callback);
            fetchTask.execute();
        }
    }

    /**
     * Always starts a new task, even if one is running. The callback becomes the success callback
     * and is run without a null check, so it must not be null; no error callback is given.
     */
    public void fetchPublicService(String publicServiceId, Runnable callback) {
        getTask = new PublicServiceGetTask(null,publicServiceId,callback);
        getTask.execute();
    }

    public synchronized List<PublicService> getPublicServices() {
        return publicServices;
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Same guard as fetchList: a subscribe request made while another is running is dropped along
     * with its callback.
     */
    public void subscribe(String id, Runnable callback) {
        if (subscribeTask == null || subscribeTask.getStatus() != AsyncTask.Status.RUNNING) {
            subscribeTask = new SubscribeTask(callback, id);
            subscribeTask.execute();
        }
    }

    /**
     * Unlike subscribe, this starts a task every time, without checking for one already running.
     */
    public void unsubscribe(String id,Runnable callback) {
        unsubscribeTask = new UnsubscribeTask(callback,id);
        unsubscribeTask.execute();
    }

    /**
     * Both methods are called from the tasks' onPostExecute, on the UI thread.
     */
    public interface Listener {
        void onPublicServicesChanged(List<PublicService> publicService);
        void onSubscriptionChanged(boolean success);
    }

    /**
     * Downloads the subscribed and unsubscribed service lists and merges them into a new list. It
     * stores that list, replaces the manager's list with it, and then notifies every listener.
     */
    private class FetchListTask extends AsyncTask<String, Boolean, Boolean> {
        private List<PublicService> unsubscribedServices = null;
        private List<PublicService> subscribedServices = null;

        private Runnable callback;

        public FetchListTask(Runnable callback) {
            this.callback = callback;
        }

        /**
         * Runs on the background thread via doInBackground. Returns false only when there is no
         * session; otherwise it returns true whatever the server answered.
         */
        protected Boolean request(String... strings) {
            Session session = SessionStorage.getSession();
            if (session == null) {
                return false;
            }

            new PortalRequest()
                    .addParam("token", session.token)
                    .addParam("type", Integer.valueOf(0))
                    .setUrl(listUrl)
                    .postWithRetry(new DefaultResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            try {
                                // A missing key yields an empty string rather than null before it
                                // is handed to the list parser.
                                String unsubscribed = data.optString("unsubscribePubsvrs", "");
                                unsubscribedServices = GsonUtil.fromJsonList(unsubscribed,
                                        new TypeToken<ArrayList<PublicService>>() {
                                        });
                                String subscribed = data.optString("subscribePubsvrs", "");
                                subscribedServices = GsonUtil.fromJsonList(subscribed,
                                        new TypeToken<ArrayList<PublicService>>() {
                                        });
                                // The merged list puts unsubscribed services first, then
                                // subscribed ones. For example, 2 unsubscribed and 3 subscribed
                                // give a 5-entry list whose last 3 entries have followed set to
                                // true.
                                List<PublicService> allPublicService = new ArrayList<>();
                                if(unsubscribedServices != null) {
                                    allPublicService.addAll(unsubscribedServices);
                                }

                                if(subscribedServices != null) {
                                    for(int i = 0; i < subscribedServices.size(); ++i) {
                                        subscribedServices.get(i).setFollowed(true);
                                    }
                                    allPublicService.addAll(subscribedServices);
                                }

                                // Entries are written to the store before the in-memory list is
                                // swapped.
                                cacheServices(allPublicService);
                                setPublicServices(allPublicService);

                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onComplete() {
                            // The caller's callback runs here, from the response callback, rather
                            // than in onResult alongside the listeners.
                            if (callback != null) {
                                callback.run();
                            }
                        }
                    });
            return true;
        }

        /**
         * Ignores the result flag and reports the manager's current list to every listener. This
         * also happens when the request was skipped for lack of a session, in which case the list
         * is unchanged.
         */
        protected void onResult(Boolean aBoolean) {
            for (Listener l : listeners) {
                l.onPublicServicesChanged(PublicServiceManager.this.publicServices);
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return request(params);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            onResult(aBoolean);
        }
    }

    /**
     * Sends a one-element id list to the subscribe endpoint. On success it marks the cached entry
     * as followed and saves it.
     */
    private class SubscribeTask extends AsyncTask<String, Boolean, Boolean> {

        private String publicServiceId;
        private boolean success;
        private Runnable callback;

        public SubscribeTask(Runnable callback, String publicServiceId) {
            this.callback = callback;
            this.publicServiceId = publicServiceId;
        }

        protected Boolean request(String... strings) {
            Session session = SessionStorage.getSession();
            if (session == null) {
                // With no session this returns null, but onResult reports the success field
                // instead. That field is still false, so listeners are told the subscription
                // failed.
                return null;
            }

            List<String> list = new ArrayList<>();
            list.add(publicServiceId);

            new PortalRequest()
                    .addParam("token", session.token)
                    .addParam("publicServiceIds",list)
                    .setUrl(subscribeUrl)
                    .postWithRetry(new DefaultResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            success = true;
                            if (success) {
                                PublicServiceManager.this.setSubscribed(publicServiceId,true);
                            }
                        }

                        @Override
                        public void onComplete() {
                            if (callback != null) {
                                callback.run();
                            }
                        }
                    });

            return success;
        }

        protected void onResult(Boolean aBoolean) {
            for (Listener l : listeners) {
                l.onSubscriptionChanged(success);
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return request(params);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            onResult(aBoolean);
        }
    }

    /**
     * Mirrors SubscribeTask but clears followed on success. It runs the caller's callback in
     * onResult, after the listeners, instead of from the response callback.
     */
    private class UnsubscribeTask extends AsyncTask<String, Boolean, Boolean> {

        private String publicServiceId;
        private boolean success;
        private Runnable callback;

        public UnsubscribeTask(Runnable callback, String publicServiceId) {
            this.callback = callback;
            this.publicServiceId = publicServiceId;
        }

        protected Boolean request(String... strings) {
            Session session = SessionStorage.getSession();
            if (session == null) {
                return null;
            }

            List<String> list = new ArrayList<>();
            list.add(publicServiceId);

            new PortalRequest()
                    .addParam("token", session.token)
                    .addParam("publicServiceIds", list)
                    .setUrl(unsubscribeUrl)
                    .postWithRetry(new DefaultResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            success = true;
                            if (success) {
                                PublicServiceManager.this.setSubscribed(publicServiceId, false);
                            }
                        }
                        // Left empty because this task runs its callback from onResult.
                        @Override
                        public void onComplete() {}
                    });

            return success;
        }

        protected void onResult(Boolean aBoolean) {
            for (Listener l : listeners) {
                l.onSubscriptionChanged(success);
            }

            if (callback != null) {
                callback.run();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return request(params);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            onResult(aBoolean);
        }
    }

    /**
     * Fetches one service by id and replaces the matching cached entry with it. errorCallback runs
     * from the response callback's onComplete. successCallback runs from onResult, and only if
     * parsing and replacement finished.
     */
    private class PublicServiceGetTask extends AsyncTask<String, Boolean, Boolean> {
        private boolean success;
        private Runnable successCallback;
        private Runnable errorCallback;
        private String publicServiceId;

        public PublicServiceGetTask(Runnable errorCallback, String publicServiceId, Runnable successCallback) {
            this.errorCallback = errorCallback;
            this.publicServiceId = publicServiceId;
            this.successCallback = successCallback;
        }

        protected Boolean request(String... strings) {
            Session session = SessionStorage.getSession();
            if (session == null) {
                return null;
            }

            new PortalRequest()
                    .addParam("token", session.token)
                    .addParam("publicServiceId", publicServiceId)
                    .setUrl(getUrl)
                    .postWithRetry(new DefaultResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            try {
                                // If parsing or the replacement throws, success stays false and
                                // successCallback is not run.
                                String publicServiceStr = data.optString("pubsvr", "");
                                PublicService publicService = GsonUtil.fromJson(publicServiceStr, PublicService.class);
                                PublicServiceManager.this.updatePublicService(publicService);
                                success = true;
                            } catch (Throwable t) {
                            }
                        }

                        @Override
                        public void onComplete() {
                            // Runs from onComplete without checking success. fetchPublicService
                            // passes null here, so nothing runs on that path.
                            if (errorCallback != null) {
                                errorCallback.run();
                            }
                        }
                    });

            return success;
        }

        protected void onResult(Boolean aBoolean) {
            if(success) {
                successCallback.run();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return request(params);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            onResult(aBoolean);
        }
    }
}
