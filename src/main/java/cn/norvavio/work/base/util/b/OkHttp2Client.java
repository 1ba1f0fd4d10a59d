package cn.norvavio.work.base.util.b;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

/**
 * The one OkHttp (2.x) client that direct uploads and posts share.
 */
public class OkHttp2Client {
    private static final int TIMEOUT_SECONDS = 30;

    private static OkHttpClient client;

    public static synchronized OkHttpClient get() {
        if (client == null) {
            client = new OkHttpClient();
            client.setConnectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
            client.setReadTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
            client.setWriteTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        }
        return client;
    }
}
