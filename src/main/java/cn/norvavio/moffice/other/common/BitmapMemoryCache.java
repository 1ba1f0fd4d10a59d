/*
 * Keeps bitmaps in one process-wide LRU cache keyed by string, reached through a lazily created
 * singleton; least recently used entries are evicted once the byte limit is passed.
 */
package cn.norvavio.moffice.other.common;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapMemoryCache {

    private static BitmapMemoryCache instance;
    private LruCache<String, Bitmap> cache;
    private BitmapMemoryCache() {

       long memory = Runtime.getRuntime().maxMemory();
       // The budget in bytes is one eighth of the heap ceiling: a 256 MB maxMemory gives a 32 MB
       // cache, matched by sizeOf counting each bitmap's bytes.
       int size = (int) (memory / 8);
       cache = new LruCache<String, Bitmap>(size) {
           @SuppressLint("NewApi")
           @Override
           protected int sizeOf(String key, Bitmap value) {
               return value.getByteCount();
           }
       };
    }

    public static BitmapMemoryCache getInstance() {
        if (instance == null)
            instance = new BitmapMemoryCache();
        return instance;
    }

    public Bitmap getBitmap(String key) {
        return cache.get(key);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }
}
