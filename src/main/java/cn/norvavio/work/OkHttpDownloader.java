/*
 * Fetches image bytes for Picasso through one OkHttp client, using fixed timeouts and a disk cache
 * sized from the cache directory's volume. load turns Picasso's network-policy flags into an
 * OkHttp cache directive, runs the request synchronously, rejects any status of 300 or above, and
 * returns the body stream with a flag saying whether it came from cache. shutdown closes that
 * cache.
 */
package cn.norvavio.work;

import android.net.Uri;
import android.os.StatFs;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkPolicy;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

public final class OkHttpDownloader implements Downloader {

    /**
     * Shared by every load; the cache attached here is the one that shutdown closes.
     */
    private final OkHttpClient client;

    /**
     * Create new downloader that uses OkHttp with a disk cache in the given directory.
     *
     * @param cacheDir The directory in which the cache should be stored
     */
    public OkHttpDownloader(File cacheDir) {
        // Connect timeout is 15 seconds and read/write timeouts are 20 seconds; the cache size is
        // computed once, here.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(15 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(20 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(20 * 1000, TimeUnit.MILLISECONDS)
                .cache(new Cache(cacheDir, calculateCacheSize(cacheDir)));
        client = builder.build();
    }

    @Override
    public Downloader.Response load(Uri uri, int networkPolicy) throws IOException {
        CacheControl cacheControl = null;
        // A policy of 0 adds no directive, so the normal HTTP cache headers decide.
        if (networkPolicy != 0) {
            if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
                // When the response is not cached, OkHttp answers a forced-cache request with a
                // 504, which the status check below turns into a ResponseException.
                cacheControl = CacheControl.FORCE_CACHE;
            } else {
                CacheControl.Builder builder = new CacheControl.Builder();
                // The two flags are independent: a policy can skip reading the disk cache, skip
                // writing it, or both.
                if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
                    builder.noCache();
                }
                if (!NetworkPolicy.shouldWriteToDiskCache(networkPolicy)) {
                    builder.noStore();
                }
                cacheControl = builder.build();
            }
        }

        Request.Builder builder = new Request.Builder().url(uri.toString());
        if (cacheControl != null) {
            builder.cacheControl(cacheControl);
        }

        okhttp3.Response response = client.newCall(builder.build()).execute();
        int responseCode = response.code();
        // The body is closed before throwing so that the connection is released; the exception
        // carries both the code and the policy.
        if (responseCode >= 300) {
            response.body().close();
            throw new ResponseException(responseCode + " " + response.message(), networkPolicy, responseCode);
        }

        // A non-null cache response means at least part of the answer came from disk, and Picasso
        // uses this flag to tell disk hits from network loads.
        boolean fromCache = response.cacheResponse() != null;

        ResponseBody responseBody = response.body();
        // contentLength is -1 when the server sends no length.
        return new Downloader.Response(responseBody.byteStream(), fromCache, responseBody.contentLength());
    }

    @Override
    public void shutdown() {
        // Close failures are ignored, because nothing further can be done at shutdown.
        Cache cache = client.cache();
        if (cache != null) {
            try {
                cache.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Sizes the cache at 2% of the volume's total space, clamped to between 5242880 and 52428800
     * bytes. For example, a 1,000,000,000-byte volume gives 20,000,000, while a 100,000,000-byte
     * volume gives 2,000,000, which is raised to the minimum. If StatFs rejects the path, the
     * minimum is used.
     */
    private static long calculateCacheSize(File dir) {
        long size = 5242880L;

        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            long available = ((long) statFs.getBlockCount()) * statFs.getBlockSize();
            // Target 2% of the total space.
            size = available / 50;
        } catch (IllegalArgumentException ignored) {
        }

        // Bound inside min/max size for discCache.
        return Math.max(Math.min(size, 52428800L), 5242880L);
    }
}
