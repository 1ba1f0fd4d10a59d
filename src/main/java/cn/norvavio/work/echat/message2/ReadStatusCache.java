/*
 * A process-wide, lazily created singleton that remembers which keys have been marked read, using
 * a static in-memory map.
 */
package cn.norvavio.work.echat.message2;

import java.util.HashMap;

public class ReadStatusCache {
    private static HashMap<String, Boolean> readMap;
    private static ReadStatusCache instance;

    private ReadStatusCache() {
        if (readMap == null) {
            readMap = new HashMap<>();
        }
    }

    public static ReadStatusCache getInstance() {
        if (instance == null) {
            instance = new ReadStatusCache();
        }
        return instance;
    }

    /**
     * Writes are synchronized on the singleton instance.
     */
    public void markRead(String uniqueKey) {
        synchronized (instance) {
            if (readMap != null) {
                readMap.put(uniqueKey, true);
            }
        }
    }

    /**
     * Unknown keys report false. Marking never stores false, so a key once marked stays read.
     */
    public boolean isRead(String uniqueKey) {
        if (readMap != null && readMap.containsKey(uniqueKey)) {
            return readMap.get(uniqueKey);
        } else {
            return false;
        }
    }
}
