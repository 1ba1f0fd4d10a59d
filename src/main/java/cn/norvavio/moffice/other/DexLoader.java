/*
 * Loads extra dex files for the writer, spreadsheet, presentation and pdf modules on a background
 * looper, and tells the caller through a DexLoadCallback once its module's dex is in. loadDexFor
 * maps a class name to one of four DexTask objects, stores the callback and calls schedule.
 * schedule moves that task to the head of one shared DexTaskQueue and starts the queue if it is
 * idle. The queue then loads every task still pending, fires the callback on the main thread when
 * the requested task finishes, and finally clears cached class loaders and the dex directories.
 * Loaded state is persisted per full app version, so a successful injection is not repeated until
 * that string changes.
 */
package cn.norvavio.moffice.other;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.norvavio.moffice.other.async.LooperThread;
import cn.norvavio.moffice.other.async.MainThreadHandler;
import cn.norvavio.moffice.other.contextmenu.ClickTracker;
import cn.norvavio.moffice.other.persist.SettingsHolder;
import cn.norvavio.moffice.other.util.ClassLoaderHolder;
import cn.norvavio.moffice.other.util.ClassLoaderInjector;
import cn.norvavio.moffice.other.util.DexLoadCallback;
import cn.norvavio.moffice.other.util.DexLoaderManager;
import cn.norvavio.moffice.util.ArtModeDetector;

import dalvik.system.DexFile;

import java.util.LinkedList;

public class DexLoader {
    private static final String nullTag = null;
    /**
     * Callback of the latest loadDexFor call that has to wait; a newer call replaces it, and
     * releaseTask clears it after calling onComplete.
     */
    private static DexLoadCallback currentCallback = null;
    /**
     * Created lazily by schedule and kept for the life of the process; its started flag tells
     * whether a runner is already on the looper.
     */
    private static DexTaskQueue taskQueue = null;
    private static boolean running = false;

    /**
     * Each of the four tasks asks ClassLoaderHolder for a different dex file and injects it only
     * when one is returned; getTaskName is the key under which its loaded state is saved in
     * settings.
     */
    private static DexTask writerDexTask = new DexTask() {
        @Override
        public String getTaskName() {
            return "mWrDexRun";
        }

        @Override
        public void run() {
            DexFile dexFile = (DexFile) ClassLoaderHolder.getInstance().getDex2File();
            if (dexFile != null) {
                ClassLoaderInjector.inject(dexFile);
            }
        }
    };

    private static DexTask spreadsheetDexTask = new DexTask() {
        @Override
        public String getTaskName() {
            return "mSSDexRun";
        }

        @Override
        public void run() {
            DexFile dexFile = (DexFile) ClassLoaderHolder.getInstance().getPluginDexFile();
            if (dexFile != null) {
                ClassLoaderInjector.inject(dexFile);
            }
        }
    };

    private static DexTask presentationDexTask = new DexTask() {
        @Override
        public String getTaskName() {
            return "mPptDexLRun";
        }

        @Override
        public void run() {
            DexFile dexFile = (DexFile) ClassLoaderHolder.getInstance().getSecondaryDexFile();
            if (dexFile != null) {
                ClassLoaderInjector.inject(dexFile);
            }
        }
    };

    private static DexTask pdfDexTask = new DexTask() {
        @Override
        public String getTaskName() {
            return "mPdfDexRun";
        }

        @Override
        public void run() {
            DexFile dexFile = (DexFile) ClassLoaderHolder.getInstance().getDex9File();
            if (dexFile != null) {
                ClassLoaderInjector.inject(dexFile);
            }
        }
    };

    /**
     * With a task, moves it to the front and makes it the task the waiting callback belongs to;
     * with null, appends every unloaded task and stops if none is pending. The queue goes to
     * LooperThread only when not already started, so one runner works through it, and a task
     * prioritized meanwhile is found by that runner's next poll or by drainQueue.
     */
    private static synchronized void schedule(DexTask task) {
        if (taskQueue == null) {
            taskQueue = new DexTaskQueue();
        }
        if (task != null) {
            taskQueue.prioritize(task);
        } else {
            if (!taskQueue.enqueuePending()) {
                return;
            }
        }
        if (!taskQueue.started) {
            taskQueue.started = true;
            LooperThread.execute(taskQueue);
        }
    }

    public static synchronized void loadDexFor(String moduleClassName,
                                               Context context, DexLoadCallback callback) {
        // In ART mode nothing is injected and the callback completes at once.
        if (ArtModeDetector.isArtMode) {
            callback.onComplete();
            return;
        }

        DexTask task = null;
        // Prefix match checked in order: "cn.norvavio.moffice.writer.Writer" selects
        // writerDexTask, while "cn.norvavio.moffice.spreadsheet.Other" matches none of the four
        // prefixes and leaves task null.
        if (moduleClassName.startsWith("cn.norvavio.moffice.writer")) {
            task = writerDexTask;
        } else if (moduleClassName.startsWith("cn.norvavio.moffice.spreadsheet.multiactivity.Spreadsheet")) {
            task = spreadsheetDexTask;
        } else if (moduleClassName.startsWith("cn.norvavio.moffice.presentation.multiactivity.Presentation")) {
            task = presentationDexTask;
        } else if (moduleClassName.startsWith("cn.norvavio.moffice.pdf")) {
            task = pdfDexTask;
        }
        // An unknown module, or a task already loaded for the current version, needs no work: the
        // callback, if any, completes immediately and nothing is queued.
        if (task == null || task.isLoaded()) {
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }
        // Stored before scheduling because releaseTask, posted from the looper thread, reads it;
        // onStart runs on the caller's thread before any loading starts.
        currentCallback = callback;
        currentCallback.onStart(moduleClassName);
        schedule(task);
    }

    /**
     * Runs on the looper thread at the end of DexTaskQueue.run. Tasks prioritized after
     * processNext stopped polling are still pending, so the queue runs again inline; otherwise
     * started and current are reset so the next schedule call starts a fresh runner.
     */
    private static synchronized void drainQueue() {
        if (taskQueue.pending.size() > 0) {
            taskQueue.run();
        } else {
            taskQueue.started = false;
            taskQueue.current = null;
        }
        releaseCaches();
    }

    /**
     * Clears the class loader from ClassLoaderHolder.getCurrent, if any, and deletes the
     * app-private dex and optdex directories.
     */
    private static synchronized void releaseCaches() {
        if (ClassLoaderHolder.getCurrent() != null) {
            ClassLoaderHolder.getCurrent().clear();
        }
        clearDexDirs();
    }

    private static void clearDexDirs() {
        FileUtil.deleteRecursively(OfficeApplication.getInstanceFromBase().getDir("dex",
                Context.MODE_PRIVATE));
        FileUtil.deleteRecursively(OfficeApplication.getInstanceFromBase().getDir("optdex",
                Context.MODE_PRIVATE));
    }

    /**
     * One injection unit; its loaded flag is read from settings on the first isLoaded call and
     * cached afterwards.
     */
    private abstract static class DexTask implements Runnable {

        Boolean loaded;
        Handler handler;
        private Runnable cancelTask = new Runnable() {
            @Override
            public void run() {
            }
        };

        /**
         * Posts cancelTask to the main looper 60000 ms (one minute) later; markLoaded removes it
         * again, so it stays posted only while run has not returned normally.
         */
        private void scheduleTimeout() {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.postDelayed(cancelTask,
                    60000L);
        }

        /**
         * Loaded means the setting under the task name matches the current full version: a value
         * saved for "10.2.345-cn01" no longer matches once the version is "10.3.400-cn01", so the
         * dex is injected again.
         */
        private boolean isLoaded() {
            if (loaded == null) {
                loaded = SettingsHolder.getSettings().matches(getTaskName(),
                        OfficeApplication.getInstanceFromBase().getFullVersion());
            }
            return loaded;
        }

        /**
         * Reached only when run returns without an exception; cancels the timeout and persists the
         * loaded state for the current full version through putIfEnabled.
         */
        private void markLoaded() {
            if (handler != null) {
                handler.removeCallbacks(cancelTask);
            }
            loaded = true;
            SettingsHolder.getSettings().putIfEnabled(getTaskName(),
                    OfficeApplication.getInstanceFromBase().getFullVersion(), true);
        }

        abstract String getTaskName();
    }

    /**
     * pending and current are guarded by this object's monitor, while started is changed only
     * under the DexLoader class lock in schedule and drainQueue.
     */
    private static final class DexTaskQueue implements Runnable {
        private boolean started;
        private LinkedList<DexTask> pending = new LinkedList<DexTask>();
        private DexTask current;
        /**
         * Runs on the main thread: reports a click on the callback's view when there is one,
         * completes the callback and clears it, so a second post for the same load does nothing.
         */
        private Runnable releaseTask = new Runnable() {
            @Override
            public void run() {
                if (currentCallback != null) {
                    if (currentCallback.getView() != null) {
                        ClickTracker.reportViewClick(currentCallback.getView());
                    }
                    currentCallback.onComplete();
                    currentCallback = null;
                }
            }
        };

        public DexTaskQueue() {
        }

        /**
         * Removing before addFirst keeps the task in the list once even if it was already queued;
         * current is what processNext compares finished tasks against.
         */
        private synchronized void prioritize(DexTask task) {
            current = task;
            pending.remove(current);
            pending.addFirst(current);
            try {
                notify();
            } catch (Exception e) {
            }
        }

        /**
         * Appends each task whose isLoaded is false; returns false only when the pending list ends
         * up empty.
         */
        private synchronized boolean enqueuePending() {
            boolean nonEmpty = true;
            if (!writerDexTask.isLoaded()) {
                pending.add(writerDexTask);
            }
            if (!spreadsheetDexTask.isLoaded()) {
                pending.add(spreadsheetDexTask);
            }
            if (!presentationDexTask.isLoaded()) {
                pending.add(presentationDexTask);
            }
            if (!pdfDexTask.isLoaded()) {
                pending.add(pdfDexTask);
            }
            if (pending.size() == 0) {
                nonEmpty = false;
            } else {
                notify();
            }
            return nonEmpty;
        }

        private synchronized DexTask getCurrent() {
            return this.current;
        }

        private synchronized DexTask pollNext() {
            return pending.size() == 0 ? null : pending.removeFirst();
        }

        private synchronized boolean allLoaded() {
            return writerDexTask.isLoaded()
                    && spreadsheetDexTask.isLoaded()
                    && presentationDexTask.isLoaded()
                    && pdfDexTask.isLoaded();
        }

        /**
         * Works through the list by recursion until it is empty or all four tasks report loaded.
         * An exception from a task is swallowed and leaves it unloaded, and the next task still
         * runs. Once the task whose name equals current's finishes, releaseTask is posted, so the
         * caller continues while the remaining dex files load behind it.
         */
        private void processNext() {
            if (!allLoaded()) {
                DexTask task = pollNext();
                if (task != null) {
                    try {
                        task.scheduleTimeout();
                        task.run();
                        task.markLoaded();
                    } catch (Exception e) {
                    }
                    DexTask current = getCurrent();
                    if (current != null
                            && current.getTaskName().equals(task.getTaskName())) {
                        MainThreadHandler.runOnMainThread(releaseTask, false);
                    }
                    processNext();
                }
            }
        }

        @Override
        public void run() {
            processNext();
            // Posting again covers a pass in which no finished task matched current; if the
            // callback was already completed and cleared, this post has no effect.
            MainThreadHandler.runOnMainThread(releaseTask, false);
            drainQueue();
        }
    }
}
