/*
 * Loads images asynchronously through one shared instance and tells Observers when a bitmap
 * arrives. requestLoad keeps at most one pending ImageFetchTask per key in pendingTasks until that
 * task's callback reports success or failure. On success the bitmap goes into the in-memory
 * ImageCache under the key's Uri, the key leaves pendingTasks, and observers get the ImageKey as
 * the notify argument. On failure the key only leaves pendingTasks. Callers read results through
 * getCachedDrawable or isCached.
 */
package cn.norvavio.work.base.contacts.common.widgets.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

public class ImageLoader extends Observable {
    private ImageCache memoryCache = new ImageCache();
    private Map<ImageKey, ImageFetchTask> pendingTasks = new HashMap<>();

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        // The Holder class is initialized on first access, so the instance is created lazily and
        // once, under the JVM's class-initialization lock.
        return Holder.INSTANCE;
    }

    public BitmapDrawable getCachedDrawable(ImageKey key) {
        // A key without a Uri yields null, the same as a cache miss.
        if (key == null || key.getUri() == null) {
            return null;
        }
        if (memoryCache != null) {
            return memoryCache.getDrawable(key.getUri());
        }
        return null;
    }

    public void cacheBitmap(Uri key, Bitmap bitmap) {
        memoryCache.put(key, bitmap);
    }

    public synchronized void requestLoad(ImageKey key, boolean ignoreFlag) {
        if (!pendingTasks.containsKey(key)) {
            try {
                ImageFetchTask task = ImageFetchTask.create(key);
                task.setCallback(new ImageFetchTask.FetchCallback() {
                    @Override
                    public void onFetched(Bitmap bitmap, ImageKey key) {
                        cacheBitmap(key.getUri(), bitmap);
                        // setChanged must come before notifyObservers, or Observable skips the
                        // notification. The notify call runs outside the lock, on the thread that
                        // calls onFetched.
                        setChanged();
                        synchronized (ImageLoader.this) {
                            pendingTasks.remove(key);
                        }
                        notifyObservers(key);
                    }

                    @Override
                    void onFailed(ImageKey key) {
                        synchronized (ImageLoader.this) {
                            pendingTasks.remove(key);
                        }
                    }
                });
                // The callbacks' removal blocks need this same monitor, so they cannot remove the
                // entry until requestLoad returns.
                pendingTasks.put(key, task);
                ImageTaskExecutor.submit(task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isCached(ImageKey key) {
        // Precondition: key is non-null. A key with a null Uri reports false.
        return key.getUri() != null && memoryCache != null && memoryCache.contains(key.getUri());
    }

    public static class Holder {
        public static final ImageLoader INSTANCE = new ImageLoader();
    }
}
