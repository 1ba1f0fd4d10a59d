/*
 * Auth handler for the SDK's OkHttp requests. When a refresh is needed, it fetches a new session
 * for the stored user, saves the access id and secret key, and returns a re-signed copy of the
 * request. signRequest acts before sending, on token-type requests that have retry enabled and no
 * Authorization header. refreshRequest acts after a response whose body is exactly one of two
 * error bodies, userNotLogin or InvalidAccessId. Both methods return null when they do nothing or
 * when the refresh throws.
 */
package cn.norvavio.cloud.client;

import android.text.TextUtils;

import cn.norvavio.work.yunsdk.common.auth.Credentials;
import cn.norvavio.work.yunsdk.common.util.RequestParamBuilder;
import cn.norvavio.work.yunsdk.network.AuthHandler;
import cn.norvavio.work.yunsdk.network.RequestTag;
import cn.norvavio.work.yunsdk.internal.YunRequest;
import cn.norvavio.work.yunsdk.model.auth.GetSessionRequest;
import cn.norvavio.work.yunsdk.model.auth.GetSessionResult;
import cn.norvavio.work.yunsdk.prefs.YunPreferences;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public final class TokenRefreshInterceptor implements AuthHandler {
    @Override
    public Request signRequest(Request request) throws IOException {
        // Every request must carry a RequestTag: any other tag type fails the cast, and a missing
        // tag leads to a null dereference.
        RequestTag requestTag = (RequestTag) request.tag();
        YunRequest yunRequest = requestTag.request;
        Credentials credential = yunRequest.getCredential();
        boolean isToken = credential != null && credential.getType() == 22;
        if (isToken && yunRequest.isRetryEnabled() && TextUtils.isEmpty(yunRequest.getHeaders().get("Authorization"))) {
            try {
                GetSessionRequest sessionRequest = new GetSessionRequest(YunPreferences.getInstance().getUserId());
                // A synchronous call on the same client, made from inside that client's own
                // request handling.
                GetSessionResult sessionResult = CloudClient.getApiClient().sendCredentialRequestSync(sessionRequest);
                YunPreferences.getInstance().saveCredentials(sessionResult.getAccessId(), sessionResult.getSecretKey());
                Request.Builder newBuilder = request.newBuilder();
                RequestParamBuilder.signOkHttpRequest(yunRequest, newBuilder, sessionResult.getAccessId(), sessionResult.getSecretKey());
                return newBuilder.build();
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    @Override
    public Request refreshRequest(Request request, Response response) throws IOException {
        RequestTag requestTag = (RequestTag) request.tag();
        YunRequest yunRequest = requestTag.request;
        // peekBody reads at most 1 MiB without consuming the response, so the body stays available
        // to the caller.
        String body = response.peekBody(1024 * 1024).string();
        // The whole body is compared, ignoring case only, so a reply with other spacing or field
        // order does not trigger a refresh.
        if ("{\"result\":\"userNotLogin\",\"msg\":\"用户尚未登录\"}".equalsIgnoreCase(body)
                || "{\"result\":\"InvalidAccessId\",\"msg\":\"您已被下线\"}".equalsIgnoreCase(body)) {
            try {
                GetSessionRequest sessionRequest = new GetSessionRequest(YunPreferences.getInstance().getUserId());
                GetSessionResult sessionResult = CloudClient.getApiClient().sendCredentialRequestSync(sessionRequest);
                YunPreferences.getInstance().saveCredentials(sessionResult.getAccessId(), sessionResult.getSecretKey());
                Request.Builder newBuilder = request.newBuilder();
                RequestParamBuilder.signOkHttpRequest(yunRequest, newBuilder, sessionResult.getAccessId(), sessionResult.getSecretKey());
                return newBuilder.build();
            } catch (Exception ignored) {
            }
        }
        return null;
    }
}
