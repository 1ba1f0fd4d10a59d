/*
 * Holds in-memory task caches in two groups. For each integer type there is a map from string key
 * to TeamInfoTask, and there is one global map from string key to ChatroomMembersTask. Per-type
 * maps are created by the first putEntry for that type, and removing entries never drops an
 * emptied map. The maps are returned directly, so callers see and change the live contents.
 */
package cn.norvavio.work.addressbook.task3;

import java.util.HashMap;

public class CacheManager {

    private static CacheManager instance;
    private HashMap<Integer, android.support.v4.util.SimpleArrayMap<String, TeamInfoTask>> cachesByType;
    private android.support.v4.util.SimpleArrayMap<String, ChatroomMembersTask> globalCache;

    /**
     * Public, so other independent instances can be made besides the one getInstance returns.
     */
    public CacheManager() {
        cachesByType = new HashMap<Integer, android.support.v4.util.SimpleArrayMap<String, TeamInfoTask>>();
        globalCache = new android.support.v4.util.SimpleArrayMap<String, ChatroomMembersTask>();
    }

    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null for a type that has never had an entry put, so callers must check before use.
     */
    public android.support.v4.util.SimpleArrayMap<String, TeamInfoTask> getCacheGroup(int type) {
        android.support.v4.util.SimpleArrayMap<String, TeamInfoTask> group = cachesByType.get(type);
        if (group == null) {
            return null;
        }
        return group;
    }

    /**
     * Does nothing for an unknown type or key.
     */
    public void removeEntry(int type, String key) {
        android.support.v4.util.SimpleArrayMap<String, TeamInfoTask> group = cachesByType.get(type);
        if (group != null) {
            group.remove(key);
        }
    }

    /**
     * Putting an existing key replaces its task. For example, putEntry(3, "a", t1) followed by
     * putEntry(3, "a", t2) leaves one entry holding t2.
     */
    public void putEntry(int type, String key, TeamInfoTask task) {
        android.support.v4.util.SimpleArrayMap<String, TeamInfoTask> group = cachesByType.get(type);
        if (group != null) {
            group.put(key, task);
        } else {
            group = new android.support.v4.util.SimpleArrayMap<String, TeamInfoTask>();
            group.put(key, task);
            cachesByType.put(type, group);
        }
    }

    public void removeEntry(String key) {
        globalCache.remove(key);
    }

    public void putEntry(String key, ChatroomMembersTask value) {
        globalCache.put(key, value);
    }

    public android.support.v4.util.SimpleArrayMap<String, ChatroomMembersTask> getGlobalCache() {
        return globalCache;
    }
}
