/*
 * Keeps the app list shown by an AppListAdapter in step with stored data by running three
 * background jobs one at a time: renumber and save the current order, reload and prune the list
 * from the database, and rebuild per-item message counts. Start methods only mark a job pending
 * and post taskRunnable to the main thread, which prepares the highest-priority pending job and
 * runs it on a new thread. Each finished job reopens the gate and posts taskRunnable again. Jobs
 * return results through setBeans and setMessageCounts, which fill shared fields under this
 * object's lock, and dispatchRunnable later pushes the changed parts to the adapter on the main
 * thread.
 */
package cn.norvavio.work.appmarket.applist;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;

import cn.norvavio.work.appmarket.common.db.AppDao;
import cn.norvavio.work.appmarket.common.db.ServiceRegistry;
import cn.norvavio.work.appmarket.common.model.AppInfo;
import cn.norvavio.work.appmarket.common.model.ApkInfo;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.PackageUtil;
import cn.norvavio.work.base.datastorage.common.message.DaoFactory;
import cn.norvavio.work.base.datastorage.common.message.MessageDao;
import cn.norvavio.work.base.eventcenter.EventBus2;
import cn.norvavio.work.base.eventcenter.EventName;
import cn.norvavio.work.base.message.MessageUtils;
import cn.norvavio.work.base.notify.NotifyBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

class AppListManager {
    /**
     * Fetched once, when the class loads, from the service registry under "app_dao", and shared by
     * every instance and task.
     */
    private static final AppDao appDao = ((AppDao) ServiceRegistry.getInstance().getService("app_dao"));
    private static final Comparator<AppListItem> beanComparator = new SortIdComparator();
    /**
     * Holds the thread most recently started by taskRunnable; it is only assigned, never joined or
     * interrupted.
     */
    private Thread workerThread;
    private final Handler mainHandler;
    private final AppListAdapter adapter;
    /**
     * Cleared by stop(); while false, taskRunnable starts nothing, even if a job is pending.
     */
    private boolean taskEnabled;
    /**
     * Cleared by stop(); while false, dispatchRunnable does not touch the adapter.
     */
    private boolean dispatchEnabled;
    /**
     * The list last published by a job. setBeans writes it from a worker thread, and
     * dispatchRunnable reads it on the main thread, both under this object's lock.
     */
    private final List<AppListItem> items;
    /**
     * Badge counts keyed by item cache key, guarded by the same lock as items.
     */
    private final ArrayMap<String, Integer> messageCounts;
    /**
     * Gate that lets only one job run at a time: taskRunnable clears it before starting a thread,
     * and AppListTask.run sets it again after execute returns.
     */
    private boolean readyForTask;
    /**
     * Dirty flags, so a dispatch hands the adapter only the parts that changed since the last
     * dispatch.
     */
    private boolean itemsChanged;
    private boolean countsChanged;
    private final CheckLatestTask checkLatestTask;
    private final SortBeansTask sortBeansTask;
    private final MessagesCountTask messagesCountTask;
    private final Runnable dispatchRunnable;
    private final Runnable taskRunnable;

    /**
     * Reloads apps from the database, drops outer apps whose package is gone, closes gaps in the
     * sort ids, saves any renumbering, and then publishes the list and queues a count refresh.
     */
    private static class CheckLatestTask extends AppListTask {
        CheckLatestTask(AppListManager owner) {
            super(owner);
        }

        public String getTag() {
            return "TAG_CHECK_LATEST_BEANS_RUNNABLE";
        }

        @Override
        void execute() {
            // Outer apps come back already ordered by their stored sortId.
            List<AppInfo> appInfos = AppListManager.appDao.query(null, null, "sortId ASC", null);
            List<AppListItem> beans = AppListLoader.buildAppList(appInfos);
            // Merges the built items into one order by sort id, so renumbering can follow list
            // position.
            Collections.sort(beans, AppListManager.beanComparator);
            // Removal happens before renumbering, so the ids of the remaining items close up
            // without holes.
            AppListManager.removeUninstalled(beans);
            // Saving happens only when some id moved; the inner ids go to the registry and the
            // outer rows are written back in one batch.
            if (AppListManager.syncSortIds(beans)) {
                InnerAppRegistry.saveSortIds();
                List<AppInfo> outerInfos = new ArrayList(beans.size());
                for (AppListItem bean : beans) {
                    if (!bean.isInner) {
                        outerInfos.add(bean.outerItem);
                    }
                }
                if (!outerInfos.isEmpty()) {
                    AppListManager.appDao.saveAll(outerInfos);
                }
            }
            // The owner is held weakly and may already be collected; in that case the loaded list
            // is simply dropped.
            AppListManager owner = getOwner();
            if (owner != null) {
                owner.setBeans(beans);
                owner.scheduleDispatch();
                // Counts are recomputed after the new list is stored, because buildNotifyMap reads
                // items.
                owner.startCountRefresh();
            }
        }
    }

    private static class MessagesCountTask extends AppListTask {
        /**
         * Filled on the main thread in prepare() and read on the worker thread in execute();
         * taskRunnable always calls prepare before starting the thread.
         */
        private final SimpleArrayMap<String, NotifyBean> notifyBeans = new ArrayMap<>();

        MessagesCountTask(AppListManager owner) {
            super(owner);
        }

        public String getTag() {
            return "TAG_REFRESH_MESSAGES_COUNT_RUNNABLE";
        }

        @Override
        void execute() {
            // Copies into a fresh ArrayMap because MessageUtils.toIntegerMap takes an ArrayMap,
            // while the field is typed as SimpleArrayMap.
            ArrayMap<String, NotifyBean> tmp = new ArrayMap<>(this.notifyBeans.size());
            tmp.putAll(this.notifyBeans);
            ArrayMap<String, Integer> result = MessageUtils.toIntegerMap(tmp);
            AppListManager owner = getOwner();
            if (owner != null) {
                owner.setMessageCounts(result);
                owner.scheduleDispatch();
            }
        }

        @Override
        void prepare() {
            // Cleared first so that entries from an earlier run cannot survive into this one.
            this.notifyBeans.clear();
            AppListManager owner = getOwner();
            if (owner != null) {
                ArrayMap<String, NotifyBean> map = owner.buildNotifyMap();
                if (map != null) {
                    this.notifyBeans.putAll(map);
                }
            }
        }
    }

    private static class SortBeansTask extends AppListTask {
        /**
         * The adapter's current order, copied on the main thread so the worker does not read the
         * adapter itself.
         */
        private final List<AppListItem> snapshot = new ArrayList();

        SortBeansTask(AppListManager owner) {
            super(owner);
        }

        public String getTag() {
            return "TAG_UPDATE_BEANS_SORT_RUNNABLE";
        }

        @Override
        void execute() {
            // The worker iterates its own copy of the list, but the item objects are shared, so
            // the renumbering below changes them in place.
            List<AppListItem> beans = new ArrayList(this.snapshot.size());
            beans.addAll(this.snapshot);
            // The return value is ignored; this job saves every item whether or not any id moved.
            AppListManager.syncSortIds(beans);
            List<InnerAppInfo> innerApps = new ArrayList();
            List<AppInfo> outerInfos = new ArrayList();
            for (AppListItem bean : beans) {
                if (bean.isInner) {
                    innerApps.add(bean.innerItem);
                } else {
                    outerInfos.add(bean.outerItem);
                }
            }
            InnerAppRegistry.saveSortIds();
            AppListManager.appDao.saveAll(outerInfos);
            // An outer, non-company app whose package is no longer installed forces a reload, so
            // that check-latest can remove it.
            boolean sortChanged = AppListManager.hasMissingPackage(beans);
            if (!sortChanged) {
                // compare the stored order with the one just saved
                List<AppInfo> infos = AppListManager.appDao.query(null, null, "sortId ASC", null);
                // Rows are compared position by position with the outer items just saved. For
                // example, with two inner apps first, the outer items hold ids 2 and 3, and the
                // query must return rows with ids 2 and 3 and the same app ids in that order; any
                // mismatch, a count difference or a stored -1 counts as a change.
                if (infos == null || infos.size() != outerInfos.size()) {
                    sortChanged = true;
                } else {
                    int size = infos.size();
                    for (int i = 0; i < size; i++) {
                        AppInfo info4DB = infos.get(i);
                        int sortId = info4DB.getSortId();
                        if (-1 == sortId || outerInfos.get(i).getSortId() != sortId) {
                            sortChanged = true;
                            break;
                        } else if (!outerInfos.get(i).getAppId().equals(info4DB.getAppId())) {
                            sortChanged = true;
                            break;
                        }
                    }
                }
            }
            AppListManager owner = getOwner();
            // When the stored order matches, nothing more is queued; only a difference triggers a
            // full reload.
            if (owner != null && sortChanged) {
                owner.startCheckLatest();
            }
        }

        @Override
        void prepare() {
            this.snapshot.clear();
            AppListManager owner = getOwner();
            if (owner != null) {
                List<AppListItem> items = owner.loadBeans();
                if (items != null) {
                    this.snapshot.addAll(items);
                }
            }
        }
    }

    /**
     * Base class for the three jobs. pending is set by the start methods and cleared by
     * taskRunnable once the job's thread has been started. The owner is held weakly, so a running
     * thread does not keep the manager alive.
     */
    private static abstract class AppListTask implements Runnable {
        boolean pending = false;
        private final WeakReference<AppListManager> ownerRef;

        abstract void execute();

        AppListTask(AppListManager owner) {
            this.ownerRef = new WeakReference(owner);
        }

        protected AppListManager getOwner() {
            return this.ownerRef.get();
        }

        void prepare() {
        }

        /**
         * Runs on the worker thread. After execute it reopens the gate and posts taskRunnable so
         * that the next pending job can start; if the owner is gone, nothing is rescheduled. If
         * execute throws, this code does not reach the reset, so the gate stays closed.
         */
        @Override
        public final void run() {
            execute();
            AppListManager owner = getOwner();
            if (owner != null) {
                owner.setRefreshPending(true);
                owner.scheduleTask();
            }
        }
    }

    // Orders by sort id; with equal ids inner apps come first, and an id of -1 sorts last.
    private static class SortIdComparator implements Comparator<AppListItem> {
        SortIdComparator() {
        }

        @Override
        public int compare(AppListItem lhs, AppListItem rhs) {
            int dstSortId;
            int srcSortId = lhs.isInner ? lhs.innerItem.sortId : lhs.outerItem.getSortId();
            if (rhs.isInner) {
                dstSortId = rhs.innerItem.sortId;
            } else {
                dstSortId = rhs.outerItem.getSortId();
            }
            // Worked cases: inner 3 against outer 3 gives -1; outer 2 against outer -1 gives -1 at
            // the dstSortId check; inner -1 against outer -1 still gives -1 from the equal-id
            // branch; two outers with equal ids give 0.
            if (srcSortId == dstSortId) {
                if (lhs.isInner && !rhs.isInner) {
                    return -1;
                }
                if (lhs.isInner && rhs.isInner) {
                    return 0;
                }
                if (!lhs.isInner && rhs.isInner) {
                    return 1;
                }
            }
            if (srcSortId == -1 && dstSortId == -1 && !lhs.isInner && !rhs.isInner) {
                return 0;
            }
            if (dstSortId == -1) {
                return -1;
            }
            if (srcSortId == -1) {
                return 1;
            }
            return srcSortId < dstSortId ? -1 : srcSortId == dstSortId ? 0 : 1;
        }
    }

    /**
     * Returns null when the item has no cache key or when the map holds no entry for it.
     */
    public static Integer getMessageCount(ArrayMap<String, Integer> infos, AppListItem item) {
        String key = item.cacheKey;
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return infos.get(key);
    }

    /**
     * The Handler is bound to the main looper, so both runnables below always run on the main
     * thread, whichever thread posts them.
     */
    public AppListManager(AppListAdapter listener) {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.taskEnabled = true;
        this.dispatchEnabled = true;
        this.items = new ArrayList();
        this.messageCounts = new ArrayMap<>();
        this.readyForTask = true;
        this.itemsChanged = false;
        this.countsChanged = false;
        this.checkLatestTask = new CheckLatestTask(this);
        this.sortBeansTask = new SortBeansTask(this);
        this.messagesCountTask = new MessagesCountTask(this);
        this.dispatchRunnable = new Runnable() {
            @Override
            public void run() {
                // The flags are checked and the fields handed over under the lock, so a worker's
                // setBeans or setMessageCounts cannot interleave with them; notifyDataSetChanged
                // runs even if neither flag was set.
                if (AppListManager.this.dispatchEnabled) {
                    synchronized (AppListManager.this) {
                        if (AppListManager.this.itemsChanged) {
                            AppListManager.this.itemsChanged = false;
                            AppListManager.this.adapter.setItems(AppListManager.this.items);
                        }
                        if (AppListManager.this.countsChanged) {
                            AppListManager.this.countsChanged = false;
                            AppListManager.this.adapter.setBadgeCounts(AppListManager.this.messageCounts);
                        }
                    }
                    AppListManager.this.adapter.notifyDataSetChanged();
                }
            }
        };
        // Starts at most one pending task at a time; the task re-posts this when it finishes.
        this.taskRunnable = new Runnable() {
            @Override
            public void run() {
                if (AppListManager.this.taskEnabled && AppListManager.this.readyForTask) {
                    AppListManager.this.readyForTask = false;
                    // Priority order is sort, then check-latest, then counts. prepare runs here on
                    // the main thread before the thread starts, and pending is cleared only after
                    // start, so a request made while a job is running waits for that job's repost.
                    if (AppListManager.this.sortBeansTask.pending) {
                        AppListManager.this.sortBeansTask.prepare();
                        AppListManager.this.workerThread = new Thread(AppListManager.this.sortBeansTask, AppListManager.this.sortBeansTask.getTag());
                        AppListManager.this.workerThread.start();
                        AppListManager.this.sortBeansTask.pending = false;
                    } else if (AppListManager.this.checkLatestTask.pending) {
                        AppListManager.this.checkLatestTask.prepare();
                        AppListManager.this.workerThread = new Thread(AppListManager.this.checkLatestTask, AppListManager.this.checkLatestTask.getTag());
                        AppListManager.this.workerThread.start();
                        AppListManager.this.checkLatestTask.pending = false;
                    } else if (AppListManager.this.messagesCountTask.pending) {
                        AppListManager.this.messagesCountTask.prepare();
                        AppListManager.this.workerThread = new Thread(AppListManager.this.messagesCountTask, AppListManager.this.messagesCountTask.getTag());
                        AppListManager.this.workerThread.start();
                        AppListManager.this.messagesCountTask.pending = false;
                    } else {
                        // Nothing is pending, so the gate reopens at once instead of waiting for a
                        // job to finish.
                        AppListManager.this.readyForTask = true;
                    }
                }
            }
        };
        this.adapter = listener;
        this.taskEnabled = true;
        this.dispatchEnabled = true;
        this.checkLatestTask.pending = false;
        this.sortBeansTask.pending = false;
        this.messagesCountTask.pending = false;
    }

    /**
     * Called from a worker thread. It replaces the whole map and marks it dirty for the next
     * dispatch; a null argument leaves the map empty.
     */
    private void setMessageCounts(SimpleArrayMap<String, Integer> counts) {
        synchronized (this) {
            this.countsChanged = true;
            this.messageCounts.clear();
            if (counts != null) {
                this.messageCounts.putAll(counts);
            }
        }
    }

    /**
     * Passing true reopens the job gate; the only shown caller is AppListTask.run.
     */
    private void setRefreshPending(boolean pending) {
        this.readyForTask = pending;
    }

    /**
     * Called from a worker thread. It replaces the list contents wholesale and marks them dirty; a
     * null argument leaves the list empty.
     */
    private void setBeans(List<AppListItem> beans) {
        synchronized (this) {
            this.itemsChanged = true;
            this.items.clear();
            if (beans != null) {
                this.items.addAll(beans);
            }
        }
    }

    /**
     * Renumbers items by list position, starting at 0, and writes each id into the item itself. It
     * returns true if any id changed; for example, ids 0, 2, 5 become 0, 1, 2 and the method
     * returns true. An empty list returns false.
     */
    private static boolean syncSortIds(List<AppListItem> beans) {
        boolean saveNeeded = false;
        int sortId = 0;
        for (AppListItem bean : beans) {
            if (bean.isInner) {
                if (sortId != bean.innerItem.sortId) {
                    bean.innerItem.sortId = sortId;
                    saveNeeded = true;
                }
            } else if (sortId != bean.outerItem.getSortId()) {
                bean.outerItem.setSortId(sortId);
                saveNeeded = true;
            }
            sortId++;
        }
        return saveNeeded;
    }

    /**
     * Skips inner apps, company apps and apps without package info, and returns true at the first
     * remaining package that is not installed.
     */
    private static boolean hasMissingPackage(List<AppListItem> beans) {
        for (AppListItem bean : beans) {
            if (!(bean.isInner || bean.outerItem.isCompanyApp() || bean.outerItem.getPackageInfo() == null)) {
                ApkInfo packageInfo = bean.outerItem.getPackageInfo();
                Context context = BaseApplication.getInstance();
                String packageName = packageInfo.getPackageName();
                if (!PackageUtil.isPackageInstalled(context, packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removing before posting keeps at most one taskRunnable in the queue, however many requests
     * arrive.
     */
    private void scheduleTask() {
        this.mainHandler.removeCallbacks(this.taskRunnable);
        this.mainHandler.post(this.taskRunnable);
    }

    /**
     * Removes uninstalled outer apps from the list in place through the iterator, then deletes
     * their rows in one call; when nothing was removed, no database or message work is done.
     */
    private static void removeUninstalled(List<AppListItem> beans) {
        List<AppInfo> needDeleted = new ArrayList(beans.size());
        Iterator<AppListItem> iterator = beans.iterator();
        while (iterator.hasNext()) {
            AppListItem bean = iterator.next();
            if (!(bean.isInner || bean.outerItem.isCompanyApp())) {
                ApkInfo packageInfo = bean.outerItem.getPackageInfo();
                if (packageInfo != null) {
                    Context context = BaseApplication.getInstance();
                    String packageName = packageInfo.getPackageName();
                    if (!PackageUtil.isPackageInstalled(context, packageName)) {
                        iterator.remove();
                        needDeleted.add(bean.outerItem);
                    }
                }
            }
        }
        if (!needDeleted.isEmpty()) {
            appDao.deleteAll(needDeleted);
            notifyMessagesChanged(needDeleted);
        }
    }

    /**
     * Collapses bursts of requests into a single queued dispatch.
     */
    private void scheduleDispatch() {
        this.mainHandler.removeCallbacks(this.dispatchRunnable);
        this.mainHandler.post(this.dispatchRunnable);
    }

    /**
     * Adds an install record with the value 1 for each app, then deletes the messages for their
     * app ids and sends MESSAGE_UPDATE. When DaoFactory has no instance, the records are still
     * added, but messages and the event are skipped.
     */
    private static void notifyMessagesChanged(List<AppInfo> apps) {
        for (AppInfo info : apps) {
            MessageUtils.addInstallRecord(info.getAppId(), 1, info.getAppType());
        }
        ArrayList<String> deleteList = new ArrayList(apps.size());
        for (AppInfo info2 : apps) {
            deleteList.add(info2.getAppId());
        }
        DaoFactory daoFactory = DaoFactory.getInstance();
        if (daoFactory != null) {
            ((MessageDao) daoFactory.getDao("MESSAGE_DAO")).deleteMessages(deleteList);
            EventBus2.getInstance().sendEvent(EventName.MESSAGE_UPDATE);
        }
    }

    /**
     * Maps each item's cache key to a NotifyBean that carries its app key, reading items under the
     * lock. Items lacking either key are skipped, and a repeated cache key keeps the last item.
     */
    private ArrayMap<String, NotifyBean> buildNotifyMap() {
        ArrayMap<String, NotifyBean> sourceMap = new ArrayMap<>();
        synchronized (this) {
            for (AppListItem bean : this.items) {
                String key = bean.cacheKey;
                String appId = bean.getAppKey();
                if (!(TextUtils.isEmpty(key) || TextUtils.isEmpty(appId))) {
                    NotifyBean notifyBean = new NotifyBean();
                    notifyBean.setAppid(appId);
                    sourceMap.put(key, notifyBean);
                }
            }
        }
        return sourceMap;
    }

    /**
     * Asks the adapter to fill a fresh list; it is called from SortBeansTask.prepare on the main
     * thread.
     */
    private List<AppListItem> loadBeans() {
        ArrayList<AppListItem> beans = new ArrayList();
        this.adapter.getItems(beans);
        return beans;
    }

    /**
     * Also called from the sort worker thread; the post inside scheduleTask moves the actual start
     * onto the main thread.
     */
    void startCheckLatest() {
        this.checkLatestTask.pending = true;
        scheduleTask();
    }

    /**
     * Deletes the app's row and messages right away on the caller's thread, then queues a sort so
     * the remaining items are renumbered and saved.
     */
    void addMessage(AppInfo app) {
        appDao.delete(app);
        ArrayList<AppInfo> deleteList = new ArrayList(1);
        deleteList.add(app);
        notifyMessagesChanged(deleteList);
        this.sortBeansTask.pending = true;
        scheduleTask();
    }

    void startCountRefresh() {
        this.messagesCountTask.pending = true;
        scheduleTask();
    }

    void startSort() {
        this.sortBeansTask.pending = true;
        scheduleTask();
    }

    /**
     * Stops queued work only. A job already running finishes its execute, but the runnables it
     * posts afterwards do nothing, because both flags are now false.
     */
    void stop() {
        this.taskEnabled = false;
        this.dispatchEnabled = false;
        this.mainHandler.removeCallbacks(this.taskRunnable);
        this.mainHandler.removeCallbacks(this.dispatchRunnable);
    }
}
