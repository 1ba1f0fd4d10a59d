/*
 * Holds one lazily created OkHttpClient with 300-second connect, read and write timeouts. It runs
 * each request through that client synchronously, after first passing the request through
 * HttpClients.withUserAgent.
 */
package cn.norvavio.work.base.util.http;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import cn.norvavio.work.base.util.HttpClients;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpManager {
    private static OkHttpManager instance;
    private OkHttpClient.Builder clientBuilder;
    private OkHttpClient client;

    private OkHttpManager() {
        clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(300L, TimeUnit.SECONDS);
        clientBuilder.readTimeout(300L, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(300L, TimeUnit.SECONDS);
        client = clientBuilder.build();
    }

    public static OkHttpManager getClient() {
        // The outer check skips locking once the instance exists, and the inner check keeps two
        // racing threads from both constructing one.
        if (instance == null) {
            synchronized (OkHttpManager.class) {
                if (instance == null) {
                    instance = new OkHttpManager();
                }
            }
        }
        return instance;
    }

    public Response execute(Request request) throws IOException {
        request = HttpClients.withUserAgent(request);
        // Blocks the calling thread until a response arrives or a timeout fires. The caller owns
        // the returned Response and must close it to release the connection.
        return client.newCall(request).execute();
    }
}
