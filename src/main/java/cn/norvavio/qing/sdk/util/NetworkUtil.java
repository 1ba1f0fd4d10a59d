package cn.norvavio.qing.sdk.util;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * Makes the one Apache HttpClient that the SDK's requests share.
 */
public class NetworkUtil {

    private static final int MAX_CONNECTIONS = 20;

    /**
     * A pooled client, safe for the task threads to share; it is an AbstractHttpClient, which
     * HttpClientCaller sets its retry handler on.
     */
    @SuppressWarnings("deprecation")
    public static HttpClient createHttpClientInstance() {
        PoolingClientConnectionManager manager = new PoolingClientConnectionManager();
        manager.setMaxTotal(MAX_CONNECTIONS);
        manager.setDefaultMaxPerRoute(MAX_CONNECTIONS);
        return new DefaultHttpClient(manager);
    }
}
