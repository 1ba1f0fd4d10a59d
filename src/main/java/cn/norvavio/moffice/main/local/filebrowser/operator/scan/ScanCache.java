/*
 * Holds scan results in memory: a map from directory path to lastModified and one path set for
 * each category key 1 to 6, each guarded by its own lock, plus an int of bit flags marking which
 * categories changed. The single instance is created eagerly. loadFromCache and saveToCache move
 * both structures to and from FileBrowserStore as a DirFileCacheModel, and the getters hand out
 * copies rather than the live collections. Bit 0 of the flags is raised along with any category
 * bit, so one test shows whether anything changed.
 */
package cn.norvavio.moffice.main.local.filebrowser.operator.scan;

import android.annotation.SuppressLint;
import android.util.SparseArray;

import cn.norvavio.moffice.main.local.filebrowser.dao.DirFileCacheModel;
import cn.norvavio.moffice.main.local.filebrowser.dao.FileBrowserStore;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;

public class ScanCache {
    /**
     * Created eagerly, so the constructor's call to FileBrowserStore.clearDirFileCache runs when
     * the class is first used.
     */
    private static ScanCache instance = new ScanCache();

    /* path & timestamp */
    private HashMap<String, Long> dirTimestamps = null;

    /* save multi-thread operation */
    private Object dirTimestampsLock = new Object();

    private SparseArray<HashSet<String>> categorySets = null;

    /* lock category */
    private Object categoryLock = new Object();

    /* bit flags of changed categories */
    private int flags = 0;

    /* rescan requested */
    private boolean rescanRequested = false;

    /* whether the cache has been loaded */
    private boolean cacheLoaded = false;

    private ScanCache() {
        init();
        initStorage();
    }

    public static ScanCache getInstance() {
        return instance;
    }

    /**
     * Tests one bit: with flags 0b101, bit 2 gives 4 & 5 = 4, so true, and bit 1 gives 0, so
     * false. Bit 31 always reads false because the masked value is negative.
     */
    public static boolean isBitSet(int flags, int bit) {
        return ((1 << bit) & flags) > 0;
    }

    private boolean addPath(HashSet<String> set, File path) {
        return set.add(path.getPath());
    }

    private void initStorage() {
        FileBrowserStore.clearDirFileCache();
    }

    private void init() {
        initCollections();
    }

    private void initCollections() {
        categorySets = new SparseArray<HashSet<String>>();
        dirTimestamps = new HashMap<String, Long>();

        // Keys 1 to 6 are the only categories; getCategoryPaths, addToCategory and
        // getCategoryCount expect one of them, and the getters read key 0 as all categories
        // together.
        categorySets.put(1,
                new HashSet<String>());
        categorySets.put(2,
                new HashSet<String>());
        categorySets
                .put(3, new HashSet<String>());
        categorySets.put(4,
                new HashSet<String>());
        categorySets.put(5,
                new HashSet<String>());
        categorySets.put(6,
                new HashSet<String>());
    }

    private void clearCategorySets() {
        if (categorySets != null) {
            synchronized (categoryLock) {
                for (int i = 0; i < categorySets.size(); i++) {
                    HashSet<String> set = categorySets.valueAt(i);
                    set.clear();
                }
            }
        }
    }

    private void clearDirTimestamps() {
        if (dirTimestamps != null) {
            synchronized (dirTimestampsLock) {
                dirTimestamps.clear();
            }
        }
    }

    /**
     * Type 0 returns the union of all categories; any other type returns a clone of that
     * category's set, so callers can iterate without holding categoryLock.
     */
    public HashSet<String> getCategoryPaths(int type) {
        // shallowcopy
        synchronized (categoryLock) {
            HashSet<String> copied = null;
            if (type == 0) {
                copied = new HashSet<String>();
                for (int i = 0; i < categorySets.size(); i++) {
                    copied.addAll(categorySets.valueAt(i));
                }
            } else {
                copied = (HashSet<String>) categorySets.get(type).clone();
            }
            return copied;
        }

    }

    public void setFlag(int bitPosition, boolean active) {
        if (active) {
            // The clearing mask is Integer.MAX_VALUE with the bit removed, which also clears bit
            // 31: for bit 3 the mask keeps bits 0 to 2 and 4 to 30.
            flags |= (1 << bitPosition);
        } else {
            flags &= (Integer.MAX_VALUE ^ (1 << bitPosition));
        }
    }

    public void removeDirTimestamp(String path) {
        synchronized (dirTimestampsLock) {
            instance.dirTimestamps.remove(path);
        }
    }

    public void putDirTimestamp(String key, Long lastModified) {
        synchronized (dirTimestampsLock) {
            instance.dirTimestamps.put(key, lastModified);
        }
    }

    public boolean addToCategory(File file, int category) {
        int categoryFlag = category;

        boolean added = false;
        synchronized (categoryLock) {
            // HashSet.add returns false for a path already present, so the flags change only when
            // a category really grows.
            added = addPath(instance.categorySets.get(category), file);
            if (added) {
                instance.setFlag(categoryFlag, true);
                instance.setFlag(0, true);
            }
        }
        return added;
    }

    public int getFlags() {
        return flags;
    }

    public int getCategoryCount(int category) {
        synchronized (categoryLock) {
            int result = 0;
            if (category == 0) { // reserve for counting all
                for (int i = 0; i < categorySets.size(); i++) {
                    result += categorySets.valueAt(i).size();
                }
            } else {
                result = categorySets.get(category).size();
            }

            return result;
        }
    }

    public void markAllDirty() {
        // Sets bits 0 to 30, marking every category and the any-change bit as changed.
        instance.flags = Integer.MAX_VALUE;
    }

    public void clearFlags() {
        instance.flags = 0;
    }

    public SparseArray<HashSet<String>> copyCategorySets() {

        SparseArray<HashSet<String>> copied = new SparseArray<HashSet<String>>();
        synchronized (categoryLock) {

            for (int i = 0; i < categorySets.size(); i++) {
                int key = categorySets.keyAt(i);
                HashSet<String> set = categorySets.valueAt(i);

                // Each clone is taken while also holding the set's own monitor, the same nesting
                // that saveToCache and loadFromCache use.
                synchronized (set) {
                    copied.put(key, (HashSet<String>) set.clone());
                }

            }
        }
        return copied;
    }

    /**
     * Removes paths of files that no longer exist; returns whether any were
     * found.
     */
    public boolean pruneMissingFiles() {
        boolean missingDetected = false;
        synchronized (categoryLock) {

            for (int i = 0; i < categorySets.size(); i++) {
                int key = categorySets.keyAt(i);
                HashSet<String> set = categorySets.valueAt(i);

                // Rebuilds each category into a new set and swaps it in, instead of removing
                // entries during iteration.
                HashSet<String> newSet = new HashSet<String>();
                for (String path : set) {
                    File file = new File(path);
                    if (!file.exists()) {
                        missingDetected = true;
                    } else {
                        newSet.add(path);
                    }
                }

                // A smaller set marks its category and bit 0 as changed; the return value reports
                // whether this happened in any category.
                if (newSet.size() != set.size()) {
                    setFlag(key, true);
                    setFlag(0, true);
                }
                categorySets.put(key, newSet);
            }

        }

        return missingDetected;
    }

    public void requestRescan() {
        this.rescanRequested = true;
    }

    public HashMap<String, Long> getDirTimestamps() {

        // shallowcopy
        synchronized (dirTimestampsLock) {
            // Shallow clone: the map is new, but the Long values are shared, and Long values are
            // immutable.
            @SuppressWarnings("unchecked")
            HashMap<String, Long> timestamps = (HashMap<String, Long>) instance.dirTimestamps
                    .clone();
            return timestamps;
        }

    }

    public void reset() {
        // Both clears run while categoryLock is held, and clearDirTimestamps takes
        // dirTimestampsLock inside it.
        synchronized (categoryLock) {
            instance.clearCategorySets();
            instance.clearDirTimestamps();
        }
        instance.clearFlags();
        // With cacheLoaded false, the next loadFromCache reads the store again.
        instance.cacheLoaded = false;
    }

    /**
     * Synchronized on the instance, apart from the two collection locks, so loads and saves can't
     * interleave.
     */
    public synchronized boolean loadFromCache() {

        // Once loaded, the in-memory state counts as current, and the store is not read again
        // until reset.
        if (cacheLoaded) {
            return true;
        }

        DirFileCacheModel model = FileBrowserStore.getDirFileCache();

        if (model != null && model.mCacheDirPool != null
                && model.mScanSetPool != null) {

            // A store with no directories or no category sets counts as no cache, which makes
            // FileScanner.refresh run a full scan.
            if (model.mCacheDirPool.size() == 0
                    || model.mScanSetPool.size() == 0) {
                return false;
            }
            synchronized (dirTimestampsLock) {
                // The loaded timestamp map is adopted as it is, while each category set below is
                // cloned.
                instance.dirTimestamps = model.mCacheDirPool;
            }

            synchronized (categoryLock) {
                for (Integer key : model.mScanSetPool.keySet()) {
                    HashSet<String> set = model.mScanSetPool.get(key);
                    synchronized (set) {
                        instance.categorySets.put(key, (HashSet<String>) set
                                .clone());
                    }

                }
            }
            // Every bit is raised because the loaded categories replace whatever consumers saw
            // before.
            instance.markAllDirty();
            instance.cacheLoaded = true;
            return true;
        }
        return false;
    }

    @SuppressLint("UseSparseArrays")
    public synchronized void saveToCache() {
        // init caches
        DirFileCacheModel model = new DirFileCacheModel();
        // The timestamps are copied under their lock and the category sets cloned under the
        // category lock, so the write on LooperThread never sees the live maps.
        model.mCacheDirPool = getDirTimestamps();

        HashMap<Integer, HashSet<String>> scanSetPool = new HashMap<Integer, HashSet<String>>();
        synchronized (categoryLock) {
            for (int i = 0; i < categorySets.size(); i++) {
                Integer key = categorySets.keyAt(i);
                HashSet<String> set = categorySets.valueAt(i);

                synchronized (set) {
                    scanSetPool.put(key, (HashSet<String>) set
                            .clone());
                }

            }
        }
        model.mScanSetPool = scanSetPool;

        // persist
        FileBrowserStore.saveDirFileCache(model);

        // load from cache
        if (!cacheLoaded && model != null) {
            if (model.mCacheDirPool != null
                    && model.mScanSetPool != null) {
                if (model.mCacheDirPool.size() == 0
                        || model.mScanSetPool.size() == 0) {
                    cacheLoaded = false;
                    return;
                }
                instance.dirTimestamps = model.mCacheDirPool;

                for (Integer key : model.mScanSetPool.keySet()) {
                    HashSet<String> set = model.mScanSetPool.get(key);
                    synchronized (set) {
                        instance.categorySets.put(key,
                                (HashSet<String>) set.clone());
                    }
                }
                instance.markAllDirty();
                instance.cacheLoaded = true;

            } else {
                cacheLoaded = false;
            }
        }

    }
}
