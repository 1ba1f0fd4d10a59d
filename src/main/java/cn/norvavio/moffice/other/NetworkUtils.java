/*
 * Probes device connectivity through the system connectivity, Wi-Fi and telephony services, and
 * opens GET or POST streams over HTTP or HTTPS with per-call timeouts. Connection checks all go
 * through getNetworkState, which turns any failure into a null state that the is…Connected methods
 * read as offline. Before each HTTPS request, initSslContext reinstalls the process-wide default
 * TLS socket factory and HOSTNAME_VERIFIER is attached to the connection. FileDownloader streams a
 * URL into a file and reports progress through a DownloadListener2, keeping per-run cancel and
 * byte-count fields.
 */
package cn.norvavio.moffice.other;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class NetworkUtils {

    /**
     * Delegates each check to whatever default verifier HttpsURLConnection holds at call time, so
     * a later change to that default is picked up.
     */
    public static final HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * Returns null when the service call throws or the type has no NetworkInfo. Callers compare
     * against CONNECTED or CONNECTING, so null counts as disconnected.
     */
    public static State getNetworkState(Context c, int networkType) {
        NetworkInfo info = null;
        try {
            ConnectivityManager cm = (ConnectivityManager) c
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            info = cm.getNetworkInfo(networkType);
            return info == null ? null : info.getState();
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Returns the response body stream, which the caller must close. The timeout in milliseconds
     * applies to both connect and read, and HttpURLConnection treats 0 as no limit.
     */
    public static InputStream openPostStream(String url, String data,
                                             HashMap<String, String> properties, int timeoutMills)
            throws IOException {
        URL urlObject = new URL(url);

        HttpURLConnection urlConnection = null;
        if (urlObject.getProtocol().toLowerCase().equals("https")) {
            initSslContext();
            HttpsURLConnection https = (HttpsURLConnection) urlObject
                    .openConnection();
            https.setHostnameVerifier(HOSTNAME_VERIFIER);
            urlConnection = https;
        } else {
            urlConnection = (HttpURLConnection) urlObject.openConnection();
        }

        urlConnection.setDoOutput(true);
        urlConnection.setRequestMethod("POST");

        if (properties != null) {
            for (String key : properties.keySet()) {
                urlConnection.setRequestProperty(key, properties.get(key));
            }
        }

        urlConnection.setConnectTimeout(timeoutMills);
        urlConnection.setReadTimeout(timeoutMills);

        // A null body skips writing. Otherwise the string is encoded with the platform default
        // charset.
        if (data != null) {
            OutputStream out = urlConnection.getOutputStream();
            out.write(data.getBytes());
            out.flush();
            out.close();
        }

        // An AssertionError from opening the response is rethrown as IOException, so callers
        // handle a single checked type.
        try {
            return urlConnection.getInputStream();
        } catch (AssertionError er) {
            throw new IOException(er.getMessage());
        }
    }

    /**
     * Fixed 15000 ms timeout for both connect and read.
     */
    public static InputStream openGetStream(String url,
            HashMap<String, String> properties) throws IOException {
        return openGetStreamWithTimeout(url, properties, 15000);
    }

    public static InputStream openGetStreamWithTimeout(String url,
            HashMap<String, String> properties, int timeout) throws IOException {
        URL urlObject = new URL(url);

        HttpURLConnection urlConnection = null;
        if (urlObject.getProtocol().toLowerCase().equals("https")) {
            initSslContext();
            HttpsURLConnection https = (HttpsURLConnection) urlObject
                    .openConnection();
            https.setHostnameVerifier(HOSTNAME_VERIFIER);
            urlConnection = https;
        } else {
            urlConnection = (HttpURLConnection) urlObject.openConnection();
        }

        urlConnection.setDoInput(true);
        urlConnection.setRequestMethod("GET");

        if (properties != null) {
            for (String key : properties.keySet()) {
                urlConnection.setRequestProperty(key, properties.get(key));
            }
        }

        urlConnection.setConnectTimeout(timeout);
        urlConnection.setReadTimeout(timeout);

        // HttpURLConnection signals error statuses by throwing from getInputStream. The caller
        // must close the returned stream.
        return urlConnection.getInputStream();
    }

    /**
     * Joins lines with their terminators removed, so "a\nb" becomes "ab". A read error is printed
     * and the text read so far is returned. The reader and the given stream are closed on both
     * paths.
     */
    public static String readStreamToString(InputStream in) {

        StringBuilder out = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

        try {
            String temp;

            while ((temp = reader.readLine()) != null) {
                out.append(temp);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return out.toString();
    }

    public static String postForString(String url, String data,
            HashMap<String, String> properties) throws IOException {
        // Uses the 15 s POST timeout and reads the whole response into one string, with line
        // breaks dropped.
        return readStreamToString(postForStream(url, data, properties));
    }

    // Installs a TLS socket factory that uses the system's default trust managers.
    public static void initSslContext() {
        SSLContext sc;
        try {
            sc = SSLContext.getInstance("TLS");

            sc.init(null,
                    null,
                    new SecureRandom());

            // Replaces the default factory for every HttpsURLConnection in the process, and runs
            // again on each HTTPS request. A failure is only printed and leaves the previous
            // factory in place.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static InputStream postForStream(String url, String data,
            HashMap<String, String> properties) throws IOException {
        return openPostStream(url, data, properties, 15000);
    }

    /**
     * FileDownloader calls onContentLength first, then onProgress with the running byte total
     * after each chunk, and ends with one of onCancelled, onError or onFinished.
     */
    public static interface DownloadListener2 {
        void onContentLength(int len);

        void onProgress(int byteCount);

        void onCancelled();

        void onError(Exception error);

        void onFinished(boolean isCompleted);
    }

    /**
     * No-op implementation, so a caller can override only the callbacks it needs.
     */
    public static class EmptyDownloadListener implements DownloadListener2 {
        @Override
        public void onContentLength(int len) {

        }

        @Override
        public void onProgress(int byteCount) {

        }

        @Override
        public void onCancelled() {

        }

        @Override
        public void onError(Exception error) {

        }

        @Override
        public void onFinished(boolean isCompleted) {

        }
    }

    public static class FileDownloader {

        /**
         * Reset at the start of each download. It is checked once after the response opens and
         * again before each chunk; when true it triggers onCancelled and a false return.
         */
        boolean cancelled;
        int downloadedBytes;
        DownloadListener2 listener;

        public FileDownloader(DownloadListener2 listener) {
            this.listener = listener;
        }

        /**
         * Returns false on a null argument, on cancellation, or after onError for any exception.
         * In every case the file, stream and connection are closed in finally.
         */
        public boolean download(String url, String destPath) {
            if (url == null || destPath == null) {
                return false;
            }
            cancelled = false;
            downloadedBytes = 0;

            InputStream in = null;
            HttpURLConnection con = null;
            RandomAccessFile temp_raf = null;

            try {
                con = (HttpURLConnection) new URL(url).openConnection();
                // Identity encoding keeps the transfer uncompressed, so getContentLength matches
                // the bytes counted in onProgress. It is -1 when the server sends no length.
                con.setRequestProperty("Accept-Encoding", "identity");
                int totalBytes = con.getContentLength();
                if (listener != null)
                    listener.onContentLength(totalBytes);
                in = con.getInputStream();

                if (cancelled) {
                    if (listener != null)
                        listener.onCancelled();
                    return false;
                }

                File destFile = new File(destPath);
                // RandomAccessFile does not truncate, so an older, longer file would keep trailing
                // bytes after the new content. Deleting it first avoids this.
                if (destFile.exists())
                    destFile.delete();

                temp_raf = new RandomAccessFile(destFile, "rw");
                temp_raf.seek(0);

                byte[] buf = new byte[1024];
                int n = 0;

                // Reads up to 1024 bytes at a time until read returns -1. For example, a 2500-byte
                // body reports progress 1024, 2048, then 2500.
                while ((n = in.read(buf, 0, buf.length)) > 0) {
                    if (cancelled) {
                        if (listener != null)
                            listener.onCancelled();
                        return false;
                    } else {
                        downloadedBytes += n;
                        temp_raf.write(buf, 0, n);
                        if (listener != null)
                            listener.onProgress(downloadedBytes);
                    }
                }

                if (listener != null)
                    listener.onFinished(true);

            } catch (Exception e) {
                if (listener != null)
                    listener.onError(e);
                return false;
            } finally {
                try {
                    if (temp_raf != null)
                        temp_raf.close();
                    if (in != null)
                        in.close();
                    if (con != null)
                        con.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                    if (listener != null)
                        listener.onError(e);
                }
            }
            return true;
        }
    }

    /**
     * Counts the named telephony types, plus raw codes 13, 14 and 15, as qualifying mobile types.
     * Any other value, including unknown, gives false.
     */
    private static boolean isMobileNetworkType(int networkType) {
        boolean isMobile = false;
        switch (networkType) {
        case TelephonyManager.NETWORK_TYPE_UMTS:
            isMobile = true;
            break;
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
            isMobile = true;
            break;
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
            isMobile = true;
            break;
        case TelephonyManager.NETWORK_TYPE_HSDPA:
            isMobile = true;
            break;
        case TelephonyManager.NETWORK_TYPE_HSUPA:
            isMobile = true;
            break;
        case TelephonyManager.NETWORK_TYPE_HSPA:
            isMobile = true;
            break;
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
            isMobile = true;
            break;
        case 13:
            isMobile = true;
            break;
        case 14:
            isMobile = true;
            break;
        case 15:
            isMobile = true;
            break;
        default:
            break;
        }

        return isMobile;
    }

    /**
     * Wi-Fi state is read only when Wi-Fi is enabled, and a connected or connecting mobile link
     * sets true regardless. On SDK 13 and later, Ethernet and then type 14 are tried only if
     * nothing was found yet. A null context or any exception yields false.
     */
    public static boolean isNetworkConnected(Context ctx) {
        if (ctx == null) {
            return false;
        }

        try {
            boolean hasNetwork = false;

            WifiManager wifiMgr = (WifiManager) ctx
                    .getSystemService(Context.WIFI_SERVICE);

            if (wifiMgr.isWifiEnabled()) {
                hasNetwork = isWifiConnected(ctx);
            }

            if (isMobileConnected(ctx) == true) {
                hasNetwork = true;
            }

            if (Build.VERSION.SDK_INT >= 13) {
                if (!hasNetwork) {
                    if (isEthernetConnected(ctx)) {
                        hasNetwork = true;
                    }
                }
            }

            if (Build.VERSION.SDK_INT >= 13) {
                if (!hasNetwork) {
                    if (isOtherNetworkConnected(ctx)) {
                        hasNetwork = true;
                    }
                }
            }

            return hasNetwork;
        } catch (Exception e) {

        }
        return false;
    }

    public static boolean isMobileConnected(Context ctx) {
        State state = getNetworkState(ctx,
                ConnectivityManager.TYPE_MOBILE);
        // As in the sibling checks, CONNECTING counts as connected.
        return (state == State.CONNECTED || state == State.CONNECTING);
    }

    public static boolean isEthernetConnected(Context ctx) {
        State state = getNetworkState(ctx,
                ConnectivityManager.TYPE_ETHERNET);
        return (state == State.CONNECTED || state == State.CONNECTING);
    }

    public static boolean isOtherNetworkConnected(Context ctx) {
        State state = getNetworkState(ctx, 14);
        return (state == State.CONNECTED || state == State.CONNECTING);
    }

    public static boolean isWifiConnected(Context ctx) {
        State state = getNetworkState(ctx,
                ConnectivityManager.TYPE_WIFI);
        return (state == State.CONNECTED || state == State.CONNECTING);
    }

    /**
     * Shows the no-network toast and returns false when isNetworkConnected is false; otherwise
     * returns true with no UI. Toast.makeText needs a thread with a Looper.
     */
    public static boolean checkNetworkAndToast(Context ctx) {
        boolean isNetConected = NetworkUtils
                .isNetworkConnected(ctx);
        if (!isNetConected) {
            NetworkUtils.showNoNetworkToast(ctx);
            return false;
        }
        return true;
    }

    /**
     * The message text is looked up by resource name through EnvConfig's resolver.
     */
    public static void showNoNetworkToast(Context ctx) {
        Toast.makeText(
                ctx,
                EnvConfig.getResolver().getStringByName(
                        "documentmanager_cloudfile_no_network"),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * A connected Wi-Fi link returns true before any mobile check. For a connected or connecting
     * mobile network, an unknown telephony type still counts when the subtype name contains "lte";
     * otherwise isMobileNetworkType decides. Disconnected or other states, a missing NetworkInfo
     * and any exception all give false.
     */
    public static boolean isCellularAvailable(Context ctx) {
        boolean isAvailable = false;
        if (isWifiConnected(ctx)) {
            return true;
        }
        try {
            ConnectivityManager conn_mgr = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = conn_mgr
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (info == null) {
                return false;
            }

            if (info.getState() == State.CONNECTED
                    || info.getState() == State.CONNECTING) {


                int networkType = ((TelephonyManager) ctx
                        .getSystemService(Context.TELEPHONY_SERVICE))
                        .getNetworkType();
                if (networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN
                        && info.getSubtypeName().toLowerCase().contains("lte")) {
                    isAvailable = true;
                } else {
                    isAvailable = isMobileNetworkType(networkType);
                }

            } else if (info.getState() == State.DISCONNECTED) {
                return false;
            }
        } catch (Exception e) {
        }
        return isAvailable;
    }
}
