/*
 * Exchanges a session id with the account server through a signed GET and keeps simple event
 * counters in persistent storage. exchangeSession hashes the request path for Content-MD5, signs
 * the content type, that hash and the HTTP date with Signer, and sends the request synchronously
 * through HttpClients.executeChecked, so callers must be off the main thread. A "result" of "ok"
 * passes the whole JSON to onSuccess; any other result calls onComplete. I/O failures are retried,
 * and JSON failures show a toast and report a json error.
 */
package cn.norvavio.work.login;

import android.util.Log;

import cn.norvavio.work.R;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.datastorage.common.PublicPersistentKeys;
import cn.norvavio.work.base.datastorage.common.PublicStorage;
import cn.norvavio.work.base.http.PortalDealErrorType;
import cn.norvavio.work.base.http.RequestErrorDialog;
import cn.norvavio.work.base.http.ResponseCallback;
import cn.norvavio.work.base.util.FileLogger;
import cn.norvavio.work.base.util.HttpClients;
import cn.norvavio.work.base.util.NetworkUtils;
import cn.norvavio.work.base.util.ServerConfig;
import cn.norvavio.work.yunsdk.common.auth.Signer;
import cn.norvavio.work.yunsdk.common.util.Codec;
import cn.norvavio.work.yunsdk.common.util.HttpDate;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public final class WebLoginApi {
    /**
     * Shared by every exchangeSession call on the same instance.
     */
    private int retryCount;

    /**
     * A missing key reads as 0, so the first call stores 1.
     */
    public static void incrementCounter(PublicPersistentKeys key) {
        int count = PublicStorage.getInstance().getInt(key, 0);
        PublicStorage.getInstance().putInt(key, count + 1);
    }

    /**
     * A device that is online but failed gets the internal-network error; an offline device gets
     * the network error. The dialog appears only if the callback wants a retry, and its action
     * calls onComplete. onDealError runs right away in both branches, without waiting for the
     * dialog.
     */
    private void handleNetworkError(final ResponseCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            if (callback.shouldRetry()) {
                RequestErrorDialog.showInternalNetworkError(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete();
                    }
                });
            }
            callback.onDealError(PortalDealErrorType.internal_network);
        } else {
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

    private void handleParseError(ResponseCallback callback) {
        ToastUtil.showToastRes(BaseApplication.getInstance(), R.string.public_server_error);
        callback.onDealError(PortalDealErrorType.json);
    }

    public void exchangeSession(String sessionId, ResponseCallback callback) {
        String url = "/api/session/exchange/" + sessionId;
        // A GET has no body, so the MD5 covers the path only. The same value goes into both the
        // header and the signature.
        String md5 = Codec.md5HexString(url);
        String date = HttpDate.nowAsHttpDate();
        Signer signer = new Signer();
        String hexSign = signer.sign("YOUR_APP_SECRET", "application/json", md5, date);
        // Produces "WPS-<signer version>:<app id>:<hex signature>" and uses Locale.US so the
        // version digits are not localized.
        String auth = String.format(
                Locale.US,
                "WPS-%d:%s:%s",
                signer.getVersion(),
                "YOUR_APP_ID",
                hexSign
        );

        Request req = new Request.Builder()
                .addHeader("Content-Type", "application/json")
                .addHeader("Date", date)
                .addHeader("Content-MD5", md5)
                .addHeader("Authorization", auth)
                .url(ServerConfig.getInstance().getAccountUrl() + url)
                .get().build();
        try {
            String responseString = HttpClients.executeChecked(req).body().string();
            JSONObject obj = new JSONObject(responseString);
            // "ok" is compared ignoring case. A missing "result" key throws JSONException and
            // takes the parse-error path.
            if ("ok".equalsIgnoreCase(obj.getString("result"))) {
                callback.onSuccess(obj);
            } else {
                callback.onComplete();
            }
        } catch (IOException e) {
            FileLogger.logError(e);
            Log.e("WebLoginApi", e.toString());
            // retry up to three times before reporting a network error
            if (retryCount < 3) {
                retryCount++;
                // Retries at once with the same arguments and no delay. Starting from 0, a failure
                // that persists gives four attempts in total before handleNetworkError runs.
                exchangeSession(sessionId, callback);
            } else {
                handleNetworkError(callback);
            }
        } catch (JSONException e) {
            Log.e("WebLoginApi", e.toString());
            handleParseError(callback);
        }
    }
}
