/*
 * Sends signed JSON POST requests and turns their outcomes into ResponseCallback calls. Parameters
 * gathered by putParam are serialised to JSON once for the request body and again, inside
 * addHeaders, for the Content-MD5 header. That MD5, the content type and an HTTP date are hashed
 * with a fixed secret into the Authorization header. OkHttp's result is then sorted into three
 * cases: success with a parsed JSON object, a network or HTTP error with an optional retry dialog,
 * or a JSON parse error with a toast.
 */
package cn.norvavio.work.base.http;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import cn.norvavio.work.base.R;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.GsonUtil;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.util.HttpClients;
import cn.norvavio.work.base.util.NetworkUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest {

    /**
     * Request parameters, keyed by name; later puts with the same key replace earlier values.
     */
    private Map<String, Object> params = new HashMap<>();
    private String url;

    /**
     * Hashes the JSON form of the parameters when it has any bytes; otherwise it hashes the URL
     * path plus the still-encoded query, so "/a?x=1" is hashed as that exact string.
     */
    private String contentMd5() {
        byte[] jsonbytes = toJsonBytes();
        if (jsonbytes != null && jsonbytes != null && jsonbytes.length > 0) {
            return md5Hex(jsonbytes);
        }

        Uri uri = Uri.parse(url);
        String uriPath= uri.getPath();
        String uriq = uri.getEncodedQuery();
        if(uriq != null) {
            uriPath = uriPath + '?' + uriq;
        }

        String md5 = null;
        try {
            byte[] pathbytes = uriPath.getBytes("utf-8");
            md5 = md5Hex(pathbytes);
        }catch (UnsupportedEncodingException e) {
            throw new RuntimeException("get md5 error: unsupported encoding.");
        }
        return md5;
    }

    /**
     * The server has to rebuild this hash from the same four values, fed in the same order:
     * secret, content MD5, content type, date.
     */
    private String signature(String contentType, String contentMd5, String date) {
        String signature;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update("YOUR_API_SECRET".getBytes("utf-8"));
            md.update(contentMd5.getBytes("utf-8"));
            md.update(contentType.getBytes("utf-8"));
            md.update(date.getBytes("utf-8"));
            signature = toHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("sign error: no such algorithm.");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("sign error: unsupported encoding.");
        }

        return signature;
    }

    /**
     * Gives the form "EEE, dd MMM yyyy HH:mm:ss GMT"; Locale.US keeps day and month names in
     * English whatever the device language is.
     */
    private static String formatHttpDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return format.format(date).concat("GMT");
    }

    /**
     * Returns null when no MD5 digest is available, because the exception is swallowed.
     */
    public static String md5Hex(byte[] data) {

        String hex = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(data);

            hex = toHex(md5.digest());
        } catch (NoSuchAlgorithmException e) {
        }
        return hex;
    }

    /**
     * Each byte becomes two lowercase hex digits: the mask turns -1 into 255, which gives "ff",
     * and 10 gets a leading zero, giving "0a".
     */
    private static String toHex(byte[] input) {
        if (input == null) {
            return null;
        } else {
            StringBuilder output = new StringBuilder(input.length * 2);
            for (int i = 0; i < input.length; i++) {
                int current = input[i] & 0xFF;
                if (current < 16)
                    output.append('0');
                output.append(Integer.toHexString(current));
            }
            return output.toString();
        }
    }

    /**
     * 生成待发送 okhttp Request, 添加统一的HTTP Header.
     *
     * @param body:    the request body
     * @param builder: Request.Builder
     */
    private void addHeaders(RequestBody body, Request.Builder builder) {
        String contentType = body.contentType().toString();
        // The hash is computed from the current params, so every putParam has to happen before
        // send.
        String contentMd5 = contentMd5();
        // The same date string is both signed and sent as the Date header; producing it twice
        // could make them differ.
        String date = formatHttpDate(new Date());
        String signature = signature(contentType, contentMd5, date);
        // Gives "WPS-2:<app id>:<signature>".
        String authorization = String.format(Locale.US, "WPS-%d:%s:%s", 2, "YOUR_APP_ID", signature);

        if (!TextUtils.isEmpty(contentType)) {
            builder.header("Content-Type", contentType);
        }
        builder.header("Content-MD5", contentMd5);
        builder.header("Date", date);
        builder.header("Authorization", authorization);
        builder.header("X-Sdk-Ver", "Android-" + Build.VERSION.SDK_INT);

        if (!TextUtils.isEmpty("KMO")) {
            builder.header("X-App-Name", "KMO");
            builder.header("X-Client-Ver", "Android-" + "KMO" + "-" + "1.0");
        }

        if (!TextUtils.isEmpty("1.0")) {
            builder.header("X-App-Version", "1.0");
        }

        if (!TextUtils.isEmpty("pub_dev")) {
            builder.header("X-App-Channel", "pub_dev");
        }

        builder.header("Device-Id", "Device-Id");
        builder.header("Device-Name", "Device-Name");
        builder.header("Device-Type", "Device-Type");
        builder.header("Accept-Language", "Accept-Language");
        builder.header("X-Platform", "X-Platform");
        builder.header("X-Platform-Language", "X-Platform-Language");
    }

    /**
     * handle okhttp request error
     */
    private void handleRequestError(ResponseCallback callback) {
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(BaseApplication.getInstance());
        if (isNetworkAvailable) {
            // 弹出重试窗口
            if (callback.shouldRetry()) {
                RequestErrorDialog.showInternalNetworkError(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog's action only signals onComplete; it does not resend the
                        // request.
                        callback.onComplete();
                    }
                });
            }
            callback.onDealError(PortalDealErrorType.internal_network);
        } else {
            // 弹出重试窗口
            if (callback.shouldRetry()) {
                RequestErrorDialog.showNetworkError(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete();
                    }
                });
            }
            callback.onDealError(PortalDealErrorType.network);
        }
    }

    /**
     * Uses the platform default charset, while the request body is declared as UTF-8.
     */
    private byte[] toJsonBytes() {
        String json = GsonUtil.getExposeGson().toJson(this.params);
        return json.getBytes();
    }

    private void handleJsonError(ResponseCallback callback) {
        ToastUtil.showToastRes(BaseApplication.getInstance(), R.string.public_server_error);
        callback.onDealError(PortalDealErrorType.json);
    }

    public ApiRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public ApiRequest putParam(String key, Object value) {
        this.params.put(key, value);
        return this;
    }

    /**
     * setUrl has to be called first: the URL is needed both for the MD5 fallback and for building
     * the request.
     */
    public void send(final ResponseCallback callback) {

        MediaType mediaType = MediaType.parse("application/json;charset=utf-8");

        String json = GsonUtil.getExposeGson().toJson(params);

        RequestBody body = RequestBody.create(mediaType, json);

        Request.Builder builder = new Request.Builder();
        addHeaders(body, builder);
        Request request = builder.url(url).post(body).build();

        HttpClients.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call e, IOException ioe) {
                handleRequestError(callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any status outside 200–299 takes the same path as a transport failure.
                if (!response.isSuccessful()) {
                    handleRequestError(callback);
                    return;
                }

                // 请求成功，处理Response
                String resp = response.body().string();
                try {
                    // The body must be a JSON object; a top-level array or plain text ends up in
                    // handleJsonError.
                    JSONObject json_resp = new JSONObject(resp);
                    callback.onSuccess(json_resp);
                } catch (JSONException jsone) {
                    jsone.printStackTrace();
                    handleJsonError(callback);
                }
            }
        });
    }
}
