/*
 * Keeps one shared OkHttpClient built from a static builder, plus helpers that run requests on it
 * with a default user-agent header added. The client is built lazily on first use, after
 * HttpSetup.configure adjusts the builder. init sets timeouts from the current network and
 * registers a receiver that does this again on every connectivity change. When a network is
 * connected the client is rebuilt so the new timeouts take effect; calls already made keep the old
 * client.
 */
package cn.norvavio.work.base.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.norvavio.work.base.http.HttpSetup;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClients {

    /**
     * Built lazily by getClient and replaced whenever rebuildClient runs.
     */
    private static OkHttpClient client;

    /**
     * Lives as long as the class, so timeout changes accumulate on it and show up in the next
     * build.
     */
    private static OkHttpClient.Builder clientBuilder;

    static {
        clientBuilder = new OkHttpClient.Builder();
    }

    public static OkHttpClient getClient() {
        if (client == null) {
            // HttpSetup.configure runs on the builder before every build, here and in
            // rebuildClient.
            HttpSetup.configure(clientBuilder);
            client = clientBuilder.build();
        }

        return client;
    }

    public static Response execute(Request request) throws IOException {
        return getClient().newCall(withUserAgent(request)).execute();
    }

    /**
     * A null context is ignored, leaving default timeouts and no receiver; each call registers
     * another receiver.
     */
    public static void init(Context context) {
        // Listens to connectivity changes
        if (context != null) {
            ConnectivityReceiver.updateTimeouts(context);
            context.registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static void enqueue(Request request, Callback callback) {
        getClient().newCall(withUserAgent(request)).enqueue(callback);
    }

    public static String defaultUserAgent() {
        String agent = System.getProperty("http.agent");
        // When the http.agent property is empty, a string shaped as
        // (osName/osVersion/osArch;javaVersion) is built instead. Every non-ASCII character is
        // then replaced by '?', because OkHttp rejects such characters in header values.
        return (TextUtils.isEmpty(agent)
            ? "(" + System.getProperty("os.name") + "/" + System.getProperty("os.version") +
            "/" + System.getProperty("os.arch") + ";" + System.getProperty("java.version") + ")"
            : agent)
            .replaceAll("[^\\p{ASCII}]", "?");
    }

    /**
     * Same as execute, but a response failing the isSuccessful() check is turned into an IOException that
     * carries the response.
     */
    public static Response executeChecked(Request request) throws IOException {
        Response response = getClient().newCall(withUserAgent(request)).execute();
        // isSuccessful() is true only for codes 200 to 299, so any other code, redirects included,
        // throws here.
        if (!response.isSuccessful()) {
            throw new IOException("Unexpected code " + response);
        }

        return response;
    }

    /**
     * Computed once from defaultUserAgent and reused for all later requests.
     */
    private static String userAgent;

    public static Request withUserAgent(Request original) {
        // A request that already has a user-agent header is returned unchanged; otherwise a copy
        // carrying the header is built, since Request is immutable.
        if (TextUtils.isEmpty(original.header("user-agent"))) {
            if (TextUtils.isEmpty(userAgent)) {
                userAgent = defaultUserAgent();
            }

            original = original.newBuilder().header("user-agent", userAgent).build();
        }

        return original;
    }

    private static void rebuildClient() {
        HttpSetup.configure(clientBuilder);
        client = clientBuilder.build();
    }

    /**
     * These setters only change the builder; they take effect at the next build in getClient or
     * rebuildClient.
     */
    private static void setConnectTimeout(long timeout, TimeUnit timeUnit) {
        clientBuilder.connectTimeout(timeout, timeUnit);
    }

    private static void setReadTimeout(long timeout, TimeUnit timeUnit) {
        clientBuilder.readTimeout(timeout, timeUnit);
    }

    private static void setWriteTimeout(long timeout, TimeUnit timeUnit) {
        clientBuilder.writeTimeout(timeout, timeUnit);
    }

    private static class ConnectivityReceiver extends BroadcastReceiver {

        public static void updateTimeouts(Context context) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no default network, which leads to
            // the else branch.
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                // Every branch sets 120 seconds for connect, read and write; the split by network
                // type and mobile subtype keeps each case separate.
                switch (netInfo.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                        switch (netInfo.getSubtype()) {
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                                HttpClients.setConnectTimeout(120L, TimeUnit.SECONDS);
                                HttpClients.setReadTimeout(120L, TimeUnit.SECONDS);
                                HttpClients.setWriteTimeout(120L, TimeUnit.SECONDS);
                                break;
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                HttpClients.setConnectTimeout(120L, TimeUnit.SECONDS);
                                HttpClients.setReadTimeout(120L, TimeUnit.SECONDS);
                                HttpClients.setWriteTimeout(120L, TimeUnit.SECONDS);
                                break;
                            case TelephonyManager.NETWORK_TYPE_LTE:
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                                HttpClients.setConnectTimeout(120L, TimeUnit.SECONDS);
                                HttpClients.setReadTimeout(120L, TimeUnit.SECONDS);
                                HttpClients.setWriteTimeout(120L, TimeUnit.SECONDS);
                                break;
                            default:
                                HttpClients.setConnectTimeout(120L, TimeUnit.SECONDS);
                                HttpClients.setReadTimeout(120L, TimeUnit.SECONDS);
                                HttpClients.setWriteTimeout(120L, TimeUnit.SECONDS);
                                break;
                        }
                        break;

                    case ConnectivityManager.TYPE_WIFI:
                    case ConnectivityManager.TYPE_WIMAX:
                    case ConnectivityManager.TYPE_ETHERNET:
                        HttpClients.setConnectTimeout(120L, TimeUnit.SECONDS);
                        HttpClients.setReadTimeout(120L, TimeUnit.SECONDS);
                        HttpClients.setWriteTimeout(120L, TimeUnit.SECONDS);
                        break;

                    default:
                        HttpClients.setConnectTimeout(120L, TimeUnit.SECONDS);
                        HttpClients.setReadTimeout(120L, TimeUnit.SECONDS);
                        HttpClients.setWriteTimeout(120L, TimeUnit.SECONDS);
                        break;
                }

                // Only the connected path rebuilds; the else branch changes the builder alone, so
                // its value waits for the next build.
                HttpClients.rebuildClient();
            } else {
                HttpClients.setConnectTimeout(120L, TimeUnit.SECONDS);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on each connectivity broadcast once init has registered the receiver.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {//网络变化
                updateTimeouts(context);
            }
        }
    }
}
