/*
 * Wraps HttpURLConnection for blocking GET requests that return the whole body as a string; fetch
 * simply forwards to fetchWithParams with no extra parameters.
 */
package cn.norvavio.moffice.other.common;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 
 * http 工具类。
 * 
 */
public class HttpUtil {

	public static String fetch(String urlString) throws Exception {
		return fetchWithParams(urlString, null);
	}

	/**
	 * GETs the URL with the parameters added to its query and returns the body as UTF-8 text. A
	 * status other than 200 throws.
	 */
    public static String fetchWithParams(String urlString, Map<String,String> params) throws Exception {
        // Query parameters are appended through Uri.Builder, which encodes each key and value; a
        // null map leaves the URL as given.
        Uri.Builder builder = Uri.parse(urlString).buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(builder.build().toString()).openConnection();
        // Connect and read each time out after 15 seconds, so a stalled server throws instead of
        // blocking the caller indefinitely.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + urlString);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies the stream in 8 KB chunks until read returns -1, so the whole body is held in
            // memory before it is decoded.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // Releases the connection whether the body was read or an exception was thrown.
            connection.disconnect();
        }
    }
}
