/*
 * Fetches the app list for the current session and reconciles it with the locally stored app
 * records on background AsyncTasks. Each of the three tasks calls fetchAppBeans, then
 * syncAppRecords to bring the database in line with the server, then derives its own result.
 * LoadStoreTask builds, counts and sorts the store list for listeners, RefreshTask only posts an
 * event, and UpdateCheckTask collects apps with newer versions and may raise a notification. Each
 * public entry point starts a task only when the previous task of that kind is not running, so
 * overlapping requests are dropped, not queued. Listeners live in a plain list and are called on
 * the main thread from onPostExecute.
 */
package cn.norvavio.work.appmarket.store;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.norvavio.work.appmarket.R;
import cn.norvavio.work.appmarket.common.db.AppDao;
import cn.norvavio.work.appmarket.common.db.ServiceRegistry;
import cn.norvavio.work.appmarket.common.model.AppInfo;
import cn.norvavio.work.appmarket.common.model.H5Info;
import cn.norvavio.work.appmarket.common.model.ApkInfo;
import cn.norvavio.work.appmarket.common.appbean.AppBeanApi;
import cn.norvavio.work.appmarket.store.bean.StoreData;
import cn.norvavio.work.appmarket.store.bean.StoreData.AppType;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.PackageUtil;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.eventcenter.EventBus2;
import cn.norvavio.work.base.eventcenter.EventName;
import cn.norvavio.work.base.message.MessageNotifier;
import cn.norvavio.work.base.message.MessageUtils;
import cn.norvavio.work.base.pinyin.PinyinEngine;
import cn.norvavio.work.baseshare.service.appmarket.AppContType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 应用市场数据管理类
 *
 */
public class StoreDataManager {

    /**
     * Guards lazy creation in getInstance, so only one manager is built even when several threads
     * ask at once.
     */
    private static Object instanceLock = new Object();

    private static StoreDataManager instance;

    private LoadStoreTask loadTask = null;

    private UpdateCheckTask updateTask = null;

    /**
     * Duplicates are rejected by addListener. LoadStoreTask calls every entry, and UpdateCheckTask
     * raises its notification only when this list is empty.
     */
    private List<StoreDataListener> listeners = new ArrayList<>();

    private RefreshTask refreshTask = null;

    private AppBeanApi appService = new AppBeanApi();

    private AppDao appDao;

    private StoreDataManager() {
        appDao = (AppDao) ServiceRegistry.getInstance().getService("app_dao");
    }

    public static StoreDataManager getInstance() {
        synchronized (instanceLock) {
            if (null == instance) {
                instance = new StoreDataManager();
            }
            return instance;
        }
    }

    /**
     * 添加listener
     */
    public void addListener(StoreDataListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 加载应用市场数据
     */
    public void loadStoreData(Runnable callback) {
        // A call made while a load is running is ignored, and its callback is dropped with it;
        // only a newly started task hands its callback to fetchAppBeans.
        if (null == loadTask
                || loadTask.getStatus() != AsyncTask.Status.RUNNING) {
            loadTask = new LoadStoreTask(callback);
            loadTask.execute();
        }
    }

    /**
     * 检查更新
     */
    public void checkAppUpdates() {
        if (null == updateTask
                || updateTask.getStatus() != AsyncTask.Status.RUNNING) {
            // The runnable handed to fetchAppBeans re-enters checkAppUpdates, which starts another
            // task only once this one is no longer RUNNING.
            updateTask = new UpdateCheckTask(new Runnable() {
                @Override
                public void run() {
                    checkAppUpdates();
                }
            });
            updateTask.execute();
        }
    }

    public void removeListener(StoreDataListener listener) {
        listeners.remove(listener);
    }


    /**
     * 刷新本地安装的app
     */
    public void refreshLocalInstalledApps(Runnable callback) {
        if (null == refreshTask
                || refreshTask.getStatus() != AsyncTask.Status.RUNNING) {
            refreshTask = new RefreshTask(callback);
            refreshTask.execute();
        }
    }

    /**
     * 根据app名称的拼音生成排序用的索引key
     */
    private StoreData fillIndexKey(StoreData storeData) {
        // The name is lowercased before parsing, so the letter check below only has to accept 'a'
        // to 'z'.
        AppInfo info = storeData.getApp();
        String lowerCaseKey = info.getName().toLowerCase();

        if (!TextUtils.isEmpty(lowerCaseKey)) {
            ArrayList<PinyinEngine.PinyinToken> tokens = PinyinEngine.getInstance().parse(lowerCaseKey, true, false);
            if (tokens != null && !tokens.isEmpty()) {
                StringBuilder indexKey = new StringBuilder();
                for (PinyinEngine.PinyinToken token : tokens) {
                    // Tokens of type 2 add their target, type 1 their source, and every other
                    // token a single '#'.
                    if (2 == token.type) {
                        indexKey.append(token.target);
                    } else if (1 == token.type) {
                        indexKey.append(token.source);
                    } else {
                        indexKey.append("#");
                    }
                }
                // The key always starts with 'a' to 'z' or '#'. Example: a key built as "3dmark"
                // becomes "#dmark", so sortStoreData places it after letter-led names.
                char c = indexKey.charAt(0);
                if (c < 'a' || c > 'z') {
                    indexKey.deleteCharAt(0);
                    indexKey.insert(0, '#');
                }
                // This tag is the only key sortStoreData uses inside one app type; an empty name
                // or an empty token list falls back to "#".
                storeData.setSourceTag(indexKey.toString());
            } else {
                storeData.setSourceTag("#");
            }
        } else {
            storeData.setSourceTag("#");
        }

        return storeData;
    }

    private StoreData createStoreData(AppInfo app, StoreData.AppType appType) {
        StoreData storeData = new StoreData();
        storeData.setAppType(appType);
        storeData.setApp(app);
        return storeData;
    }

    // 企业应用：版本变化时更新本地记录
    private StoreData handlePackageChange(AppInfo fetchedApp, AppInfo appRecord) {
        // Company apps only: the server copy replaces the record when both versions are non-empty
        // and differ (for example "1.0" and "1.1"). An empty version on either side leaves the
        // record unchanged. The entry is always shown as alreadyAdded.
        String oldVersion = appRecord.getVersion();
        String newVersion = fetchedApp.getVersion();

        // 本地记录版本与网络版本不一致
        if (!TextUtils.isEmpty(oldVersion) && !TextUtils.isEmpty(newVersion) && !oldVersion.equals(newVersion)) {
            appDao.save(fetchedApp);
        }

        return createStoreData(fetchedApp, AppType.alreadyAdded);
    }

    // 比较本地安装记录与服务器的版本
    private StoreData buildInstalledData(AppInfo fetchedApp, AppInfo appRecord, UpdateCounter counter) {
        StoreData storeData = null;

        String pkgName = appRecord.getPackageInfo().getPackageName();
        // A record whose package is no longer installed is deleted, and the app is offered again
        // as toBeAdded.
        if (!PackageUtil.isPackageInstalled(BaseApplication.getInstance(), pkgName)) {
            // 本地已安装记录，但应用已删除
            appDao.delete(appRecord);
            storeData = createStoreData(fetchedApp, AppType.toBeAdded);
        } else {
            // 当前安装记录存在
            int oldCode = appRecord.getPackageInfo().getVersionCode();
            int newCode = fetchedApp.getPackageInfo().getVersionCode();
            // Example: record code 5, server code 7, package installed: toBeUpdated and the
            // counter goes up by one. With a server code of 5 or lower it is alreadyAdded.
            boolean show = newCode > oldCode && PackageUtil.isPackageInstalled(BaseApplication.getInstance(), fetchedApp.getPackageInfo().getPackageName());
            if (show) {
                if (counter != null) {
                    counter.count++;
                }
                storeData = createStoreData(fetchedApp, AppType.toBeUpdated);
            } else {
                // 安装过，且无新版本
                storeData = createStoreData(fetchedApp, AppType.alreadyAdded);
            }
        }
        return storeData;
    }

    // emmApp自身新版本检测
    private StoreData buildLocalUpdateData(AppInfo fetchedApp, UpdateCounter counter) {
        StoreData storeData = null;

        // Compares against the running app's own installed version code and returns null unless
        // the server's is higher; callers skip null.
        int newCode = fetchedApp.getPackageInfo().getVersionCode();
        int localCode = PackageUtil.getVersionCode(BaseApplication.getInstance(), BaseApplication.getInstance().getPackageName());
        if (localCode < newCode) {
            if (counter != null) {
                counter.count++;
            }
            storeData = createStoreData(fetchedApp, AppType.toBeUpdated);
        }

        return storeData;
    }


    /**
     * Returns null for a null or empty list, otherwise a possibly empty list. The emm app adds its
     * appId, and other apps with a higher code that are installed add their package-info name.
     * Company apps never add an entry here.
     */
    private ArrayList<String> collectUpdatedNames(List<AppInfo> fetchedApps) {
        ArrayList<String> updatedNames = null;

        if (fetchedApps != null && fetchedApps.size() != 0) {
            updatedNames = new ArrayList<String>();
            List<AppInfo> appRecords = appDao.findAll();
            for (AppInfo fetched : fetchedApps) {
                if (!fetched.isValid()) {
                    // 跳过服务器非法数据
                    continue;
                }
                if (fetched.getAppId().equals(BaseApplication.getInstance().getEmmAppId())) {
                    // 获取到的最新的emm版本如果高于当前的本地版本，新增条目到更新列表
                    StoreData data = buildLocalUpdateData(fetched, null);
                    if (data != null) {
                        updatedNames.add(data.getApp().getAppId());
                    }
                    continue;
                }
                // Records are matched by indexOf, that is by AppInfo.equals, and fetched apps
                // without a matching record are skipped.
                int index = appRecords.indexOf(fetched);
                if (index >= 0) {
                    AppInfo local = appRecords.get(index);
                    boolean needNotify = false;
                    if (fetched.isCompanyApp()) {
                        String oldVersion = local.getVersion();
                        String newVersion = fetched.getVersion();
                        if (!TextUtils.isEmpty(oldVersion) && !TextUtils.isEmpty(newVersion)) {
                            if (!oldVersion.equals(newVersion)) {
                                // Keeps the record's sort position when the server copy replaces
                                // it.
                                fetched.setSortId(local.getSortId());
                                appDao.save(fetched);
                            } else {
                                // An unchanged company-app version only refreshes the name and
                                // icon; non-company apps always get that refresh below.
                                needNotify = true;
                            }
                        }
                    } else {
                        int oldCode = local.getPackageInfo().getVersionCode();
                        int newCode = fetched.getPackageInfo().getVersionCode();
                        boolean show = newCode > oldCode && PackageUtil.isPackageInstalled(BaseApplication.getInstance(), fetched.getPackageInfo().getPackageName());

                        if (show) {
                            updatedNames.add(fetched.getPackageInfo().getName());
                        }
                        needNotify = true;
                    }
                    // 同步记录的名称和图标，防止App名称或图标有变化的情况
                    if (needNotify) {
                        local.setName(fetched.getName());
                        local.setIcon(fetched.getIcon());
                        appDao.save(local);
                    }
                }
            }
        }

        return updatedNames;
    }

    private void fillStoreList(List<StoreData> storeList, List<AppInfo> fetchedApps, UpdateCounter counter) {
        // Records are read after syncAppRecords has run in LoadStoreTask, so deletions and
        // additions made there are reflected in the list.
        List<AppInfo> appRecords = appDao.findAll();
        for (AppInfo fetched : fetchedApps) {
            if (!fetched.isValid()) {
                // 跳过服务器非法数据
                continue;
            }
            if (fetched.getAppId().equals(BaseApplication.getInstance().getEmmAppId())) {
                // 版本低于服务器版本时，新增条目到更新列表
                StoreData data = buildLocalUpdateData(fetched, counter);
                if (data != null) {
                    storeList.add(fillIndexKey(data));
                }
                continue;
            }
            // Unmatched apps become toBeAdded; matched ones go through the company or installed
            // path, and every entry gets its sort key before it is added.
            int index = appRecords.indexOf(fetched);
            if (index >= 0) {
                AppInfo local = appRecords.get(index);
                StoreData data;
                if (fetched.isCompanyApp()) {
                    data = handlePackageChange(fetched, local);
                } else {
                    data = buildInstalledData(fetched, local, counter);
                }
                if (data != null) {
                    storeList.add(fillIndexKey(data));
                }
            } else {
                storeList.add(fillIndexKey(createStoreData(fetched, AppType.toBeAdded)));
            }
        }
    }

    private void sortStoreData(List<StoreData> storeList) {
        // Different app types order toBeUpdated first, then toBeAdded, then the rest. Within one
        // type, tags starting with '#' go last and the others compare as strings, so "alipay"
        // comes before "baidu" and "zoom" before "#dmark".
        Collections.sort(storeList, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                int r = 0;

                StoreData l = (StoreData) lhs;
                StoreData r0 = (StoreData) rhs;

                if (l.getAppType() == r0.getAppType()) {
                    char lc = l.getSourceTag().charAt(0);
                    char rc = r0.getSourceTag().charAt(0);
                    if (lc != '#' && rc == '#') {
                        r = -1;
                    } else if (lc == '#' && rc != '#') {
                        r = 1;
                    } else {
                        r = l.getSourceTag().compareTo(r0.getSourceTag());
                    }
                } else {
                    if (l.getAppType() == AppType.toBeUpdated) {
                        r = -1;
                    } else if (l.getAppType() == AppType.toBeAdded && r0.getAppType() != AppType.toBeUpdated) {
                        r = -1;
                    } else {
                        r = 1;
                    }
                }

                return r;
            }
        });
    }

    /**
     * 将服务器获取的APP信息同步到数据库
     */
    private synchronized void syncAppRecords(List<AppInfo> apps) {
        // Synchronized on the manager so two tasks never interleave these database writes. A null
        // or empty list does nothing, including no deletions.
        if (apps != null && !apps.isEmpty()) {
            List<AppInfo> appRecords = appDao.findAll();
            for (AppInfo fetched : apps) {
                if (!fetched.isValid()) {
                    // 跳过服务器非法数据
                    continue;
                }
                if (fetched.getAppId().equals(BaseApplication.getInstance().getEmmAppId())) {
                    // 跳过emmApp自身
                    continue;
                }
                int index = appRecords.indexOf(fetched);
                // A negative index means no local record for this app.
                AppInfo local = (index < 0 || index >= appRecords.size()) ? null : appRecords.get(index);
                if (local != null && local.isValid()) {
                    // Valid matched records leave the working list, so the list left after the
                    // loop holds the records the server did not return plus invalid matched ones.
                    appRecords.remove(index);
                }
                // A record whose type differs from the server's is skipped and, if valid, was
                // already removed above, so it is neither updated nor deleted.
                if (local != null && local.getAppType() != fetched.getAppType()) {
                    // 本地记录与网络数据类型不一致时跳过
                    continue;
                }
                // Type 1 apps are saved only when installed and lacking a valid record. The
                // installed version code is written in for the save, then the server value is put
                // back so later steps compare against it. Example: server 20, installed 18 gives a
                // record of 18, and buildInstalledData then sees 20 > 18 and marks the app
                // toBeUpdated.
                if (1 == fetched.getAppType()) {
                    ApkInfo info = fetched.getPackageInfo();
                    if (info != null) {
                        String pkgName = info.getPackageName();
                        boolean syncLocalVer = false;
                        // 本地已安装且无有效记录时才保存到数据库
                        if (PackageUtil.isPackageInstalled(BaseApplication.getInstance(), pkgName)) {
                            if (local == null || !local.isValid()) {
                                syncLocalVer = true;
                            }
                        }
                        if (syncLocalVer) {
                            // 保存的记录使用本地安装的apk的versionCode
                            int vercode = info.getVersionCode();
                            int currentVercode = PackageUtil.getVersionCode(BaseApplication.getInstance(), pkgName);
                            info.setVersionCode(currentVercode);
                            appDao.save(fetched);
                            // 恢复原值
                            info.setVersionCode(vercode);
                        }
                    }
                } else if (3 == fetched.getAppType()) {
                    H5Info info = fetched.getH5Info();
                    if (info != null) {
                        boolean needSave = false;
                        if (local == null || !local.isValid()) {
                            needSave = (1 == info.getFlag());
                        } else {
                            // 已安装记录items
                            H5Info localInfo = local.getH5Info();
                            if (localInfo == null) {
                                needSave = (1 == info.getFlag());
                            } else {
                                if (localInfo.getFlag() != info.getFlag()) {
                                    // 状态不相等时，使用服务器数据
                                    localInfo.setFlag(info.getFlag());
                                    appDao.saveH5Info(localInfo);
                                }
                            }
                        }
                        if (needSave) {
                            appDao.save(fetched);
                        }
                    }
                }
            }
            // 删除服务器未返回的记录，有效的非企业应用记录保留
            ArrayList<AppInfo> toBeDelete = new ArrayList<>(appRecords.size());
            for (AppInfo record : appRecords) {
                if (record.isValid() && !record.isCompanyApp()) {
                    continue;
                }
                toBeDelete.add(record);
            }

            if (!toBeDelete.isEmpty()) {
                appDao.deleteAll(toBeDelete);
            }
        }
    }

    public interface StoreDataListener {
        void onDataChanged();

        void onDataLoaded(List<StoreData> storeList);
    }

    /**
     * Passed through the builders to count updates; a null counter, as in collectUpdatedNames,
     * counts nothing.
     */
    private class UpdateCounter {
        int count;
    }


    /**
     * 加载数据线程
     */
    private class LoadStoreTask extends AsyncTask<Void, Void, List<StoreData>> {

        private Runnable callback;

        public LoadStoreTask(Runnable callback) {
            this.callback = callback;
        }

        @Override
        protected List<StoreData> doInBackground(Void... params) {
            List<StoreData> storeList = new ArrayList<>();

            // With no session, or a failed fetch, an empty list is returned and listeners are
            // still notified with it.
            Session session = SessionStorage.getSession();
            if (session != null) {
                List<AppInfo> fetchedApps = appService.fetchAppBeans(session.token, (AppContType) null, callback);
                if (fetchedApps != null) {
                    UpdateCounter counter = new UpdateCounter();
                    // Sync runs first so fillStoreList reads cleaned records; the update count is
                    // posted before sorting, since sorting does not change it.
                    syncAppRecords(fetchedApps);
                    fillStoreList(storeList, fetchedApps, counter);
                    MessageUtils.postUpdateMessage(counter.count);
                    sortStoreData(storeList);
                }
            }


            return storeList;
        }

        @Override
        protected void onPostExecute(List<StoreData> storeList) {
            notifyStoreListeners(storeList);
        }

        protected void notifyStoreListeners(List<StoreData> storeList) {
            // Each listener gets onDataLoaded and then onDataChanged, on the main thread.
            for (StoreDataListener listener : listeners) {
                listener.onDataLoaded(storeList);
                listener.onDataChanged();
            }
        }
    }

    private class RefreshTask extends AsyncTask<Void, Void, Boolean> {

        private Runnable callback;

        public RefreshTask(Runnable callback) {
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // False when there is no session or the fetch returns null or nothing; the success
            // event is sent only when true.
            boolean refresh = false;
            Session session = SessionStorage.getSession();
            if (session == null) {
                return refresh;
            }

            List<AppInfo> fetchedApps = appService.fetchAppBeans(session.token, (AppContType) null, callback);
            if (fetchedApps != null && fetchedApps.size() != 0) {
                syncAppRecords(fetchedApps);
                refresh = true;
            }
            return refresh;
        }

        @Override
        protected void onPostExecute(Boolean refresh) {
            notifyRefreshDone(refresh);
        }

        protected void notifyRefreshDone(Boolean refresh) {
            if (refresh) {
                EventBus2.getInstance().sendEvent(EventName.MESSAGE_UPDATE, "REFRESH_LOCAL_INSTALLED_APKS_2DB_SUCCESS");
            }
        }
    }

    private class UpdateCheckTask extends AsyncTask<Void, Void, ArrayList<String>> {

        private Runnable callback;

        public UpdateCheckTask(Runnable callback) {
            this.callback = callback;
        }

        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            // Null and empty differ: null skips every notification below, while an empty list
            // posts a count of zero and cancels the reminder.
            ArrayList<String> updatedNames = null;

            Session session = SessionStorage.getSession();
            if (session == null) {
                return updatedNames;
            }

            List<AppInfo> fetchedApps = appService.fetchAppBeans(session.token, (AppContType) null, callback);
            if (fetchedApps != null && fetchedApps.size() != 0) {
                syncAppRecords(fetchedApps);
                updatedNames = collectUpdatedNames(fetchedApps);
            }

            return updatedNames;
        }

        @Override
        protected void onPostExecute(ArrayList<String> updatedNames) {
            notifyUpdateResult(updatedNames);
        }

        protected void notifyUpdateResult(ArrayList<String> updatedNames) {
            if (updatedNames != null) {
                int count = updatedNames.size();
                MessageUtils.postUpdateMessage(count);

                EventBus2.getInstance().sendEvent(EventName.MESSAGE_UPDATE, new Object());
                EventBus2.getInstance().sendEvent(EventName.APP_CHECK_UPDATE_DONE, new Object());
                if ((updatedNames.size() == 0)) {
                    MessageNotifier.getInstance().cancelReminder();
                }
                // The system notification appears only when saveLastNotifyList returns true and no
                // listener is registered; its body is formatted with the number of updated apps.
                if (MessageUtils.saveLastNotifyList(updatedNames) && listeners.size() == 0) {
                    Intent intent = new Intent(BaseApplication.getInstance(), StoreActivity.class);
                    String title = BaseApplication.getInstance().getResources()
                            .getString(R.string.market_store_notifi_app_update_title);
                    String body = String.format(BaseApplication.getInstance().getResources()
                                    .getString(R.string.market_store_notifi_app_update_body),
                            updatedNames.size());
                    MessageNotifier.getInstance().notifyMessageUpdate(intent, title, body, updatedNames.size());
                }
            }
        }
    }
}
