/*
 * Two-level image cache: decoded drawables in a BitmapMemoryCache keyed by uri string, backed by
 * PNG bytes in DiskImageCache. A memory miss decodes from disk and, on success, copies the result
 * into memory; a failed decode deletes the disk entry.
 */
package cn.norvavio.work.base.contacts.common.widgets.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageCache {

  private BitmapMemoryCache memory;
  private DiskImageCache disk;

  public ImageCache() {
      memory = new BitmapMemoryCache(12);
      disk = new DiskImageCache();
  }

  private BitmapDrawable decodeFromDisk(Uri uri, BitmapFactory.Options options) {
    if (options == null) {
      options = new BitmapFactory.Options();
    }
    // Values of 0 or below are raised to 1, which decodes at full size.
    if (options.inSampleSize <= 1) {
      options.inSampleSize = 1;
    }

    InputStream input = null;
    Bitmap bitmap = null;

    try {
      input = disk.get(uri);
    } catch (Exception e) {
      // Wrapped so decodeAndCache catches a single exception type, including the main-thread
      // check.
      throw new IllegalStateException(e);
    }

    try {
      // A null stream, bad data or an out-of-memory error all end in a null bitmap.
      bitmap = BitmapFactory.decodeStream(input, (Rect) null, options);
    } catch (Exception e) {
      // ignores
    } catch (OutOfMemoryError e) {
      // ignores
    } finally {
      try {
        if (input != null) {
          input.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return bitmap != null ? new BitmapDrawable(bitmap) : null;
  }

  /**
   * A memory miss reads from disk. On the main thread, where DiskImageCache throws, it returns null
   * and the disk entry stays.
   */
  public BitmapDrawable getDrawable(Uri uri) {
    BitmapDrawable drawable = getFromMemory(uri);
    if (drawable == null) {
      drawable = decodeAndCache(uri, null);
    }
    return drawable;
  }

  public BitmapDrawable decodeAndCache(Uri uri, BitmapFactory.Options options) {
    if (disk == null || uri == null) {
      return null;
    }

    BitmapDrawable cached;
    try {
      cached = decodeFromDisk(uri, options);
    } catch (IllegalStateException e) {
      // A main-thread call or disk failure counts as a miss and leaves the disk entry in place.
      return null;
    }
      if (cached != null) {
        if (memory != null) {
          memory.put(uri.toString(), cached);
        }
      } else {
        // A missing or undecodable entry is removed so it is not decoded again.
        disk.remove(uri);
      }

    return cached;
  }

  public void put(Uri uri, Bitmap bitmap) {
      final CachedBitmapDrawable cachedDrawable = new CachedBitmapDrawable(bitmap);
      if (memory != null) {
          memory.put(uri.toString(), cachedDrawable);
      }

      // The disk check and write must run off the main thread, where DiskImageCache throws
      // IllegalStateException.
      if (disk != null && !disk.contains(uri)) {
          ByteArrayOutputStream o = new ByteArrayOutputStream();
          // PNG is lossless, so the quality value 65 has no effect.
          bitmap.compress(Bitmap.CompressFormat.PNG, 65, o);
          disk.put(uri, new ByteArrayInputStream(o.toByteArray()));
      }
  }

  public BitmapDrawable getFromMemory(Uri uri) {
    return memory != null ? memory.get(uri.toString()) : null;
  }

  /**
   * Checks memory only; an image that is only on disk counts as absent.
   */
  public boolean contains(Uri uri) {
    return memory != null && memory.get(uri.toString()) != null;
  }
}
