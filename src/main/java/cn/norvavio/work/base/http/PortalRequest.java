/*
 * Builds a POST request from a URL, a parameter map serialized to JSON and optional headers, then
 * sends it either blocking or queued, with or without the shared error handling. postAsync and
 * postWithRetry route the reply through handleResponse. That method reads the server's error code,
 * resets AppCache for session-type codes, and shows a toast or RequestErrorDialog for codes the
 * callback lets it handle. It then reports to ResponseCallback. Transport failures and non-2xx
 * replies go through handleNetworkError, and bodies that are not JSON go through handleJsonError.
 * The setters return this so calls can be chained before a send.
 */
package cn.norvavio.work.base.http;

import android.util.Log;

import cn.norvavio.work.base.R;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.GsonUtil;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.appcache.AppCache;
import cn.norvavio.work.base.util.FileLogger;
import cn.norvavio.work.base.util.HttpClients;
import cn.norvavio.work.base.util.NetworkUtils;
import cn.norvavio.work.baseshare.json.ApiErrorParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向 portal 发送请求的统一请求类，能够简单处理各类错误
 * 
 */
public class PortalRequest {

    private String url;
    private Map<String, Object> params = new HashMap<String, Object>();
    private Map<String, String> headers = new HashMap<String, String>();
    
    /**
     * Attempt limit for postWithRetry; retryCount counts attempts on this object and is not reset,
     * so one instance gets at most five attempts in total.
     */
    private int maxRetries = 5;
    private int retryCount = 1;

    public PortalRequest() {
    }

    /**
     * Maps a parsed reply to exactly one callback outcome. Example: code -1000 first resets
     * AppCache; then, if shouldHandle(-1000) is true, it shows the login-error dialog and calls
     * onDealError(other), otherwise it calls onServerError(-1000, message).
     */
    private void handleResponse(JSONObject json, final ResponseCallback callback) {
        // 增加通用的消息提示处理
        int errorCode = ApiErrorParser.getErrorCode(json);
        String message = ApiErrorParser.getErrorMessage(json);
        // 以下错误码需要重置缓存
        switch (errorCode) {
        case -7000:
        case -1007:
        case -1006:
        case -1001:
        case -1000:
            AppCache.reset();
            break;
        }
        // 正确与登录失效需要处理
        switch (errorCode) {
            // For this code the shared handling is a toast, not a dialog.
            case -1005:
                if (callback.shouldHandle(errorCode)) {
                    ToastUtil.showToastRes(BaseApplication.getInstance(), R.string.public_third_part_error);
                    callback.onDealError(PortalDealErrorType.other);
                } else {
                    callback.onServerError(errorCode, message);
                }
                break;
            case 0:
                callback.onSuccess(json);
                break;
            case -1001:
                if (callback.shouldHandle(errorCode)) {
                    RequestErrorDialog.showSessionError();
                    callback.onDealError(PortalDealErrorType.other);
                } else {
                    callback.onServerError(errorCode, message);
                }
                break;
            case -1007:
            case -1000:
                if (callback.shouldHandle(errorCode)) {
                    RequestErrorDialog.showLoginError();
                    callback.onDealError(PortalDealErrorType.other);
                } else {
                    callback.onServerError(errorCode, message);
                }
                break;
            case -7000:
            case -1006:
                if (callback.shouldHandle(errorCode)) {
                    RequestErrorDialog.showServerError();
                    callback.onDealError(PortalDealErrorType.other);
                } else {
                    callback.onServerError(errorCode, message);
                }
                break;
            // Any other code, positive or negative, goes straight to onServerError with the parsed
            // message.
            default:
                callback.onServerError(errorCode, message);
                break;
        }
    }

    /**
     * Picks the failure kind by current connectivity: connected means internal_network (dialog
     * type 2), disconnected means network (type 1). onDealError is called either way; shouldRetry
     * only decides whether the dialog is requested.
     */
    private void handleNetworkError(final ResponseCallback callback) {
        // 显示对话框，提示用户需要注意的点
        if (NetworkUtils.isNetworkConnected(BaseApplication.getInstance())) {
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

    /**
     * Used when the body is not a JSON object; shows a generic server-error toast first.
     */
    private void handleJsonError(ResponseCallback callback) {
        ToastUtil.showToastRes(BaseApplication.getInstance(), R.string.public_server_error);
        callback.onDealError(PortalDealErrorType.json);
    }

    public PortalRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public PortalRequest addParam(String key, Object value) {
        // A later value under the same key replaces the earlier one.
        params.put(key, value);
        return this;
    }
    
    public PortalRequest addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    /**
     * 同步发送 POST 请求并返回响应内容
     */
    public String postForBody() throws IOException {
        // Headers from addHeader are not applied here, and the raw body text is returned with no
        // error-code handling.
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json;charset=utf-8"),
                GsonUtil.getExposeGson().toJson(params));
        Response resp = HttpClients.executeChecked(new Request.Builder()
                .url(url).post(body).build());
        return resp.body().string();
    }

    public void postAsync(final ResponseCallback callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"),
                        GsonUtil.getExposeGson().toJson(params));
        Request.Builder builder = new Request.Builder();

        for (String key : headers.keySet()) {
            builder.addHeader(key, headers.get(key));
        }
        HttpClients.enqueue(builder.url(url).post(body).build(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handleNetworkError(callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any non-2xx status is handled like a transport failure and never parsed.
                if (!response.isSuccessful()) {
                    handleNetworkError(callback);
                    return;
                }

                String result = response.body().string();
                try {
                    JSONObject json = new JSONObject(result);
                    handleResponse(json, callback);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    handleJsonError(callback);
                }
            }
        });
    }

    /**
     * Passes the caller's own OkHttp callback; headers are not applied and no shared handling
     * runs.
     */
    public void postWithCallback(Callback callback) {
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json;charset=utf-8"),
                GsonUtil.getExposeGson().toJson(params));
        HttpClients.enqueue(new Request.Builder().url(url).post(body).build(),
                callback);
    }

    /**
     * Blocks the calling thread; returns null when the call throws IOException or the body is not
     * JSON, and does no error-code handling.
     */
    public JSONObject postSync() {
        JSONObject json = null;
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"),
                GsonUtil.getExposeGson().toJson(params));
        Request.Builder builder = new Request.Builder();

        for (String key : headers.keySet()) {
            builder.addHeader(key, headers.get(key));
        }
        Request request = builder.url(url).post(body).build();
        try {
            Response resp = HttpClients.executeChecked(request);
            String result = resp.body().string();
            json = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }

    public void postSilently(final ResponseCallback callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"),
                GsonUtil.getExposeGson().toJson(params));
        Request.Builder builder = new Request.Builder();
        for (String key : headers.keySet()) {
            builder.addHeader(key, headers.get(key));
        }
        HttpClients.enqueue(builder.url(url).post(body).build(), new Callback() {
            // A transport failure produces no callback in this variant.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    handleNetworkError(callback);
                    return;
                }

                String result = response.body().string();
                try {
                    JSONObject json = new JSONObject(result);
                    // Any parsed JSON reaches onSuccess, including replies with a non-zero error
                    // code, because handleResponse is bypassed.
                    callback.onSuccess(json);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    handleJsonError(callback);
                }
            }
        });
    }

    /**
     * 增加重试机制
     * 
     * @param callback
     */
    public void postWithRetry(final ResponseCallback callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), GsonUtil
                .getExposeGson().toJson(params));
        Request.Builder builder = new Request.Builder();
        for (String key : headers.keySet()) {
            builder.addHeader(key, headers.get(key));
        }
        Request request = builder.url(url).post(body).build();
        // Runs on the calling thread; only IOException triggers a retry, while a JSON error is
        // reported once through handleJsonError.
        try {
            Response resp = HttpClients.executeChecked(request);
            String result = resp.body().string();
            JSONObject json = new JSONObject(result);
            handleResponse(json, callback);
        } catch (IOException e) {
            FileLogger.logError(e);
            Log.e("PortalRequest", "buildSync, error!", e);
            // 重试机制
            if (retryCount < maxRetries) {
                retryCount++;
                postWithRetry(callback);
            } else {
                handleNetworkError(callback);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            handleJsonError(callback);
        }

    }
}
