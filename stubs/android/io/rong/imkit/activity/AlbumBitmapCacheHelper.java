package io.rong.imkit.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/** Stand-in for the RongCloud IM kit's picture cache of the album screens: a memory cache kept between init and uninit. */
public class AlbumBitmapCacheHelper {
    private static AlbumBitmapCacheHelper instance;
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static void init(Context context) {
        if (instance == null) {
            instance = new AlbumBitmapCacheHelper();
        }
    }

    public static AlbumBitmapCacheHelper getInstance() {
        return instance;
    }

    public void uninit() {
        cache.evictAll();
        instance = null;
    }

    public Bitmap get(String path) {
        return cache.get(path);
    }

    public void put(String path, Bitmap bitmap) {
        cache.put(path, bitmap);
    }
}
