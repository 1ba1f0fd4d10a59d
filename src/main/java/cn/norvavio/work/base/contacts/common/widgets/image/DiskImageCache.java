/*
 * Stores image bytes in a DiskLruCache of up to 50 MB under a "contact" folder of the app cache
 * directory, keyed by Md5Utils.md5OfString of each uri string. put, get, remove and contains throw
 * on the main thread and quietly return nothing if the cache failed to open. Writes to the same
 * uri are serialised by a per-uri lock. Each write or read miss pushes back a journal flush, which
 * runs on the scheduler five seconds after the last such call.
 */
package cn.norvavio.work.base.contacts.common.widgets.image;

import android.net.Uri;
import android.os.Looper;

import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.Md5Utils;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class DiskImageCache {
  protected DiskLruCache diskCache;
  /**
   * Resolved once per instance, so the choice between external and internal storage is fixed for
   * its lifetime.
   */
  protected File cacheDir = new File(getCacheDirectory(), "contact");
  protected ScheduledThreadPoolExecutor scheduler;
  protected Map<String, ReentrantLock> locks;

  protected CleanTask cleanRunnable;
  protected ScheduledFuture<?> cleanTask;

  public DiskImageCache() {
    try {
      // App version 0, one value per entry and 50 * 1024 * 1024 = 52,428,800 bytes. If opening
      // fails, diskCache stays null and every public method returns early.
      diskCache = DiskLruCache.open(cacheDir, 0, 1, 50 * 1024 * 1024);
    } catch (IOException e) {
      e.printStackTrace();
    }
    scheduler = new ScheduledThreadPoolExecutor(10);
    locks = new HashMap<>();
    cleanRunnable = new CleanTask(diskCache);
  }
  
  private long copy(final InputStream input, final OutputStream output) {
    final byte[] buffer = new byte[2 * 1024];
    long count = -1;
    int n = 0;
    try {
      // count starts at -1 and grows by each chunk, so 100 bytes read end at 99. An empty stream
      // stays at -1, which put treats as failure and aborts. A read of 0 also ends the loop.
      for (; 0 < (n = input.read(buffer)); count += n) {
        output.write(buffer, 0, n);
      }
      output.flush();
    } catch (IOException e) {
      e.printStackTrace();
      count = -1;
    } finally {
      // Both streams are closed here, so callers must not reuse the input or the editor stream.
      closeQuietly(output);
      closeQuietly(input);
    }
    return count;
  }

  public static File getCacheDirectory() {
    File appCacheDir;
      appCacheDir = BaseApplication.getInstance().getExternalCacheDir();
      // Falls back to internal storage when external storage is absent or is not a writable
      // directory.
      if (appCacheDir == null || !ensureDirectory(appCacheDir)) {
        appCacheDir = BaseApplication.getInstance().getCacheDir();
      }
    return appCacheDir;
  }

  private static void closeQuietly(InputStream stream) {
    if (stream != null){
      try {
        stream.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  private static void closeQuietly(OutputStream stream) {
    if (stream != null){
      try {
        stream.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

    public static boolean ensureDirectory(File directory) {
      if (!directory.exists() && directory.canWrite()) {
        directory.mkdirs();
      }
      // True only when the path exists as a writable directory.
      return directory.exists() && directory.isDirectory() && directory.canWrite();
    }


    protected static void checkNotMainThread() {
      // Disk-cache performs disk operations, it should NOT be performed on the main/UI thread.
      final Looper main = Looper.getMainLooper();
      // ImageCache relies on this exception to turn a main-thread disk read into a cache miss.
      if (Looper.myLooper() == main) {
        throw new IllegalStateException("This method should not be called from the main/UI thread.");
      }
    }

    protected static String keyOf(Uri uri) {
      return Md5Utils.md5OfString(uri.toString());
    }

    protected ReentrantLock getLock(Uri uri) {
      // Guarded by the map's monitor so two threads asking for the same new uri get one shared
      // lock.
      synchronized (locks) {
        ReentrantLock l = locks.get(uri.toString());

        if (l == null) {
          l = new ReentrantLock();
          locks.put(uri.toString(), l);
        }
        return l;
      }
    }

    public void put(Uri uri, InputStream input) {
      if (uri == null) {
        return;
      }

      // Here the thread check comes before the null-cache check, so a main-thread call throws even
      // without a cache; remove checks them the other way round.
      checkNotMainThread();

      if (diskCache == null) {
        return;
      }

    String key = keyOf(uri);
    ReentrantLock l = getLock(uri);

    l.lock();
    try {
      // edit returns null while another edit of the key is open, and the write is then skipped.
      final DiskLruCache.Editor editor = diskCache.edit(key);
      if (editor != null) {
        // output to disk
        final long count = copy(input, editor.newOutputStream(0));

        if (count != -1) {
          editor.commit();
        } else {
          editor.abort();
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      l.unlock();

      // Runs even when the write failed, so every locked put pushes the flush back.
      scheduleClean();
    }
    }

    protected void scheduleClean() {
      // clean might be performed 5 seconds later, or canceled
      if (cleanTask != null) {
        // cancel(false) lets a flush that is already running finish; only a waiting one is
        // dropped.
        cleanTask.cancel(false);
      }

      // if no more disk read/write operations in 5 seconds, clean the disk cache
      cleanTask = scheduler.schedule(cleanRunnable, 5, TimeUnit.SECONDS);
    }

    public void remove(Uri uri) {
      if (uri == null) {
        return;
      }

      if (diskCache == null) {
        return;
      }

      checkNotMainThread();

    String key = keyOf(uri);
    try {
      diskCache.remove(key);
    } catch (IOException e) {
      e.printStackTrace();
    }
    }

    public InputStream get(Uri uri) {
      if (uri == null) {
        return null;
      }

      if (diskCache == null) {
        return null;
      }

      checkNotMainThread();

    String key = keyOf(uri);
    final DiskLruCache.Snapshot snapshot;
    try {
      snapshot = diskCache.get(key);

      if (snapshot != null) {
        // The caller owns the returned stream and must close it.
        return snapshot.getInputStream(0);
      } else {
        // Only a miss reschedules the flush; a hit returns before reaching this.
        scheduleClean();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return null;
    }

    public boolean contains(Uri uri) {
      if (uri == null) {
        return false;
      }

      if (diskCache == null) {
        return false;
      }

      checkNotMainThread();

    try {
      String key = keyOf(uri);
      final DiskLruCache.Snapshot snapshot = diskCache.get(key);
      if (snapshot == null) {
        return false;
      }
      // Closed at once because only the entry's existence matters.
      snapshot.close();
      return true;
    } catch (IOException e) {
      e.printStackTrace();
    }

    return false;
    }

    /**
     * Flushes the cache journal; an IOException is only printed.
     */
    private static final class CleanTask implements Runnable
    {
        private final DiskLruCache cache;

        public CleanTask(DiskLruCache cache)
        {
            this.cache = cache;
        }

        public void run()
        {
            // Runs the flush at background priority.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            try
            {
                cache.flush();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
    }

}
