/*
 * Process-wide image cache for the decode tasks. It is an in-memory LRU of CacheEntry objects,
 * backed by CacheEntry's own disk storage whenever the static cacheDir is set. Without a directory
 * every disk path is skipped: lookups return null and the state and length queries return -1.
 */
package cn.norvavio.work.echat.widgets.markdown.decode;

import android.support.v4.util.LruCache;

import java.io.File;

public class ImageCache {
    /**
     * The budget is a quarter of the maximum heap, counted in the units CacheEntry.getSize()
     * returns.
     */
    private final static int maxSize = (int) (Runtime.getRuntime().maxMemory() / 4);
    private LruCache<String, CacheEntry> memoryCache = new LruCache<String, CacheEntry>(maxSize) {
        @Override
        protected int sizeOf(String key, CacheEntry value) {
            return value.getSize();
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, CacheEntry oldValue, CacheEntry newValue) {
            if (oldValue != null && cacheDir != null) {
                oldValue.persist();
            }
        }
    };
    private static File cacheDir = null;

    private ImageCache() {
    }

    public static ImageCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    static File getCacheDir() {
        return cacheDir;
    }

    /**
     * The instance is created when getInstance() first touches this holder, and class loading
     * makes that initialization thread-safe.
     */
    private static class InstanceHolder {
        private final static ImageCache INSTANCE = new ImageCache();
    }


    public static int getVersion() {
        return 1;
    }

    int getEntryLength(String key) {
        return cacheDir != null ? CacheEntry.getDiskState(key) : -1;
    }

    CacheEntry getEntry(String key, boolean decode) {
        return cacheDir != null ? CacheEntry.load(key, decode) : null;
    }

    /**
     * Checks memory first. On a miss with presist true, it loads the entry from disk and puts it
     * into memory, which may evict and persist other entries.
     */
    CacheEntry loadEntry(String key, boolean presist, boolean decode) {
        CacheEntry entry = memoryCache.get(key);
        if (entry == null && presist) {
            if (cacheDir != null) {
                entry = CacheEntry.load(key, decode);
                if (entry != null) {
                    putEntry(key, entry);
                }
            }
        }
        return entry;
    }

    void putEntry(String key, CacheEntry entry) {
        memoryCache.put(key, entry);
    }

    /**
     * Returns 3 for a memory entry with a bitmap and 2 for one without. Otherwise it returns the
     * disk state, or -1 when there is no directory.
     */
    int getEntryState(String key) {
        CacheEntry entry = memoryCache.get(key);
        if (entry != null) {
            return entry.getBitmap() != null ? 3 :
                    2;
        } else {
            return cacheDir != null ? CacheEntry.getDiskState(key) : -1;
        }

    }
}
