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
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class OkHttpDownloader implements Downloader {

    private final OkHttpClient client;

    /**
     * Create new downloader that uses OkHttp with a disk cache in the given directory.
     *
     * @param cacheDir The directory in which the cache should be stored
     */
    public OkHttpDownloader(File cacheDir) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.a(15 * 1000, TimeUnit.MILLISECONDS)
                .b(20 * 1000, TimeUnit.MILLISECONDS)
                .c(20 * 1000, TimeUnit.MILLISECONDS)
                .cache(new Cache(cacheDir, calculateCacheSize(cacheDir)));
        client = builder.a();
    }

    @Override
    public Downloader.Response load(Uri uri, int networkPolicy) throws IOException {
        CacheControl cacheControl = null;
        if (networkPolicy != 0) {
            if (NetworkPolicy.c(networkPolicy)) {
                cacheControl = CacheControl.b;
            } else {
                CacheControl.Builder builder = new CacheControl.Builder();
                if (!NetworkPolicy.a(networkPolicy)) {
                    builder.a();
                }
                if (!NetworkPolicy.b(networkPolicy)) {
                    builder.b();
                }
                cacheControl = builder.d();
            }
        }

        Request.Builder builder = new Request.Builder().a(uri.toString());
        if (cacheControl != null) {
            builder.cacheControl(cacheControl);
        }

        Response response = client.newCall(builder.d()).a();
        int responseCode = response.c();
        if (responseCode >= 300) {
            response.h().close();
            throw new ResponseException(responseCode + " " + response.e(), networkPolicy, responseCode);
        }

        boolean fromCache = response.l() != null;

        ResponseBody responseBody = response.h();
        return new Downloader.Response(responseBody.d(), fromCache, responseBody.b());
    }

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
