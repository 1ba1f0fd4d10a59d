/*
 * An LRU map from string keys to bitmap drawables; sizeOf is not overridden, so maxSize counts
 * entries, not bytes.
 */
package cn.norvavio.work.base.contacts.common.widgets.image;

import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

public class BitmapMemoryCache extends LruCache<String, BitmapDrawable> {
    public BitmapMemoryCache(int maxSize) {
        super(maxSize);
    }
}
