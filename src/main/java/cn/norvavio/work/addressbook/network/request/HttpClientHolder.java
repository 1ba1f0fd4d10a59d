/*
 * Holds one lazily built OkHttpClient and a cached user-agent string for this module. getClient
 * applies HttpSetup's configuration to a shared builder, then sets 60-second connect, read and
 * write timeouts before building. execute runs a blocking call after withUserAgent adds a
 * user-agent header to any request that lacks one.
 */
package cn.norvavio.work.addressbook.network.request;

import android.text.TextUtils;

import cn.norvavio.work.base.http.HttpSetup;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClientHolder {

    /**
     * Stays null until the first getClient call and is reused after that.
     */
    private static OkHttpClient client;
    private static final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
    private static String userAgent;

    public static OkHttpClient getClient() {
        if (client == null) {
            HttpSetup.configure(clientBuilder);
            // These run after HttpSetup.configure, so the 60-second values replace any timeouts it
            // set on the same builder.
            setConnectTimeout(60L, TimeUnit.SECONDS);
            setReadTimeout(60L, TimeUnit.SECONDS);
            setWriteTimeout(60L, TimeUnit.SECONDS);
            client = clientBuilder.build();
        }

        return client;
    }

    public static Response execute(Request request) throws IOException {
        // Blocks the calling thread until the response arrives; the caller must close the returned
        // Response.
        return getClient().newCall(withUserAgent(request)).execute();
    }

    private static void setConnectTimeout(long timeout, TimeUnit unit) {
        clientBuilder.connectTimeout(timeout, unit);
    }

    /** Uses the system agent, else a description of the OS and Java version; non-ASCII chars become '?'. */
    public static String defaultUserAgent() {
        String agent = System.getProperty("http.agent");
        String result;
        if (TextUtils.isEmpty(agent)) {
            result = "(" + System.getProperty("os.name") + "/" + System.getProperty("os.version") + "/"
                    + System.getProperty("os.arch") + ";" + System.getProperty("java.version") + ")";
        } else {
            result = agent;
        }

        // Each non-ASCII character becomes one '?', so "é" in a system agent appears as "?" in the
        // header.
        return result.replaceAll("[^\\p{ASCII}]", "?");
    }

    public static Request withUserAgent(Request request) {
        // OkHttp matches header names case-insensitively, so a caller's "User-Agent" header is
        // kept unchanged.
        if (TextUtils.isEmpty(request.header("user-agent"))) {
            // The default is computed once and cached in the static field for all later requests.
            if (TextUtils.isEmpty(userAgent)) {
                userAgent = defaultUserAgent();
            }
            return request.newBuilder().header("user-agent", userAgent).build();
        } else {
            return request;
        }
    }

    private static void setReadTimeout(long timeout, TimeUnit unit) {
        clientBuilder.readTimeout(timeout, unit);
    }

    private static void setWriteTimeout(long timeout, TimeUnit unit) {
        clientBuilder.writeTimeout(timeout, unit);
    }
}
