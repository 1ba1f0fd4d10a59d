/*
 * Requests keys and tokens from the login server by posting form parameters through PortalRequest
 * to paths under /portal. The base URL is read from CompanySettingsUtils on every call, so a
 * changed server setting applies to the next request. One security-key method blocks and returns
 * the response body; the others post asynchronously and report through the supplied callback, with
 * fetchSecurityKeySilently using postWithRetry.
 */
package cn.norvavio.work.base;

import cn.norvavio.work.base.http.PortalRequest;
import cn.norvavio.work.base.http.ResponseCallback;
import cn.norvavio.work.base.util.CompanySettingsUtils;

import java.io.IOException;

/**
 *
 * 获取安全票据key
 */
public class SecurityApi {

    private static String getBaseUrl()
    {
        return CompanySettingsUtils.getInstance().getLoginServerUrl();
    }

    /**
     * 同步获取SecurityToken
     * @param secret
     * @return
     * @throws IOException
     */
    public static String fetchSecurityKey(String secret) throws IOException
    {
        String url = getBaseUrl() + "/portal/security-key/apply";
        // Blocks until the body is read; network errors surface as the declared IOException.
        return new PortalRequest().addParam("token", secret).setUrl(url).postForBody();
    }

    /**
     * 异步获取SecurityToken
     * @param secret
     * @param callback
     */
    public static void fetchSecurityKey(String secret, ResponseCallback callback) {
        String url = getBaseUrl() + "/portal/security-key/apply";
        //异步
        new PortalRequest().addParam("token", secret).setUrl(url).postAsync(callback);

    }

    public static void fetchAppToken(String token, String appId, String appKey, String version, int appType,
                                                String packageName, final ResponseCallback callback) {
        String url = getBaseUrl() + "/portal/app-token/apply";
        // All seven values are sent as string form parameters, with appType converted to its
        // decimal text.
        new PortalRequest().addParam("appid", appId).addParam("token", token).addParam("appKey", appKey)
                .addParam("version", version).addParam("appType", String.valueOf(appType))
                .addParam("packageName", packageName).setUrl(url).postAsync(callback);

    }

    public static void fetchSecurityKeySilently(String token, ResponseCallback callback) {

        String url = getBaseUrl() + "/portal/security-key/apply";

        // Same endpoint and parameter as fetchSecurityKey, but sent through postWithRetry.
        new PortalRequest().addParam("token", token).setUrl(url).postWithRetry(callback);
    }

    /**
     * The user key that a third-party app gets with its app token.
     */
    public static void fetchUserKey(String appToken, ResponseCallback callback) {
        String url = getBaseUrl() + "/portal/user-key/apply";
        new PortalRequest().addParam("token", appToken).setUrl(url).postAsync(callback);
    }

}
