package cn.norvavio.work.base.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The settings every client of the app starts from: the timeouts that the connectivity receiver
 * of HttpClients later adjusts.
 */
public class HttpSetup {

    public static void configure(OkHttpClient.Builder builder) {
        builder.connectTimeout(120L, TimeUnit.SECONDS)
                .readTimeout(120L, TimeUnit.SECONDS)
                .writeTimeout(120L, TimeUnit.SECONDS);
    }
}
