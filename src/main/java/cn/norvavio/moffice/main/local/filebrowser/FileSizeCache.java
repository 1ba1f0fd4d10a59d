/*
 * Keeps one lazily created size map per page type in a static cache, so all callers asking for the
 * same type share and change the same map.
 */
package cn.norvavio.moffice.main.local.filebrowser;

import java.util.HashMap;

public class FileSizeCache {
    private static HashMap<Integer, HashMap<Integer, Long>> cache = new HashMap<Integer, HashMap<Integer, Long>>();

    public static HashMap<Integer, Long> getOrCreateSizeMap(int pageType) {
        if (cache.get(pageType) == null) {
            HashMap<Integer, Long> map = new HashMap<Integer, Long>();
            cache.put(pageType, map);
        }

        return cache.get(pageType);
    }
}
