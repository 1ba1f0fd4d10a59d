/*
 * Static accessors over PersistentsMgr.getDefault() for file-browser state: the sort name and last
 * selected type as ints, action traces stored under per-key names, and a cached DirFileCacheModel.
 * saveActionTraceAsync, saveDirFileCache and clearDirFileCache hand their work to
 * LooperThread.execute, while saveActionTrace and the int setters write on the calling thread.
 */
package cn.norvavio.moffice.main.local.filebrowser.dao;

import cn.norvavio.moffice.main.common.PersistentPublicKeys;
import cn.norvavio.moffice.main.framework.datastorage.PersistentsMgr;
import cn.norvavio.moffice.main.local.filebrowser.BrowserView;
import cn.norvavio.moffice.main.local.filebrowser.operator.actiontrace.ActionTrace;
import cn.norvavio.moffice.other.async.LooperThread;

public class FileBrowserStore {
    /**
     * Prefix for action-trace keys: a trace is stored under this class name with the int key
     * appended, e.g. key 3 gives the name followed by "3".
     */
    public static String className = BrowserView.class.getName();

    public static void saveActionTraceAsync(final int key, final ActionTrace<String> trace) {
        LooperThread.execute(new Runnable() {
            @Override
            public void run() {
                PersistentsMgr.getDefault().putObject("browserfolders_action_trace.ser", className + key, trace);
            }
        });
    }

    public static void saveActionTrace(int key, ActionTrace<String> trace) {
        PersistentsMgr.getDefault().putObject("browserfolders_action_trace.ser", className + key, trace);
    }

    public static void setSortName(int sortName) {
        PersistentsMgr.getDefault().putInt(PersistentPublicKeys.BROWSER_SORT_NAME, sortName);
    }

    public static void setLastSelectedType(int type) {
        PersistentsMgr.getDefault().putInt(PersistentPublicKeys.ALLDOC_LAST_SELECTED_TYPE, type);
    }

    public static DirFileCacheModel getDirFileCache() {
        // Reads the same file and key that saveDirFileCache writes and clearDirFileCache removes.
        return (DirFileCacheModel) PersistentsMgr.getDefault().getObject("alldocument_search_result_phone_v2.ser", "SP_KEY_CACHE_DIR_FILES");
    }

    public static void saveDirFileCache(final DirFileCacheModel model) {
        // A null model is ignored, so clearing the cache goes through clearDirFileCache.
        if (model == null) {
            return;
        }
        LooperThread.execute(new Runnable() {
            @Override
            public void run() {
                PersistentsMgr.getDefault().putObject("alldocument_search_result_phone_v2.ser", "SP_KEY_CACHE_DIR_FILES", model);
            }
        });
    }

    public static void clearDirFileCache() {
        LooperThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception from the removal is swallowed on the worker.
                    PersistentsMgr.getDefault().remove("alldocument_search_result_phone_v2.ser", "SP_KEY_CACHE_DIR_FILES");
                } catch (Exception e) {
                }
            }
        });
    }

    public static int getLastSelectedType() {
        // Returns 3 when no type has been stored.
        return PersistentsMgr.getDefault().getInt(PersistentPublicKeys.ALLDOC_LAST_SELECTED_TYPE, 3);
    }

    public static int getSortName() {
        // Returns 0 when no sort name has been stored.
        return PersistentsMgr.getDefault().getInt(PersistentPublicKeys.BROWSER_SORT_NAME, 0);
    }
}
