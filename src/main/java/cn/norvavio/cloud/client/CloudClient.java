/*
 * Holds one lazily created SDK client for the cloud service and exposes static helpers around it.
 * The client is built with fixed timeouts and retry counts and with TokenRefreshInterceptor as its
 * auth handler, so requests made through getApiClient or execute can re-sign themselves with a
 * fresh session. Session keys live in YunPreferences: syncUserInfo refreshes them asynchronously
 * and logout clears them.
 */
package cn.norvavio.cloud.client;

import cn.norvavio.cloud.vfs.ComponentRegistry;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.debug.AppConfig;
import cn.norvavio.work.base.contacts.addressbook.util.ErrorDialogHelper;
import cn.norvavio.work.yunsdk.ClientConfig;
import cn.norvavio.work.yunsdk.ClientException;
import cn.norvavio.work.yunsdk.ServiceException;
import cn.norvavio.work.yunsdk.YunApi;
import cn.norvavio.work.yunsdk.YunClient;
import cn.norvavio.work.yunsdk.callback.RequestCallback;
import cn.norvavio.work.yunsdk.internal.YunTask;
import cn.norvavio.work.yunsdk.model.YunBaseRequest;
import cn.norvavio.work.yunsdk.model.YunBaseResult;
import cn.norvavio.work.yunsdk.common.Logger;
import cn.norvavio.work.yunsdk.common.auth.AccessCredentials;
import cn.norvavio.work.yunsdk.common.auth.Credentials;
import cn.norvavio.work.yunsdk.model.auth.GetSessionRequest;
import cn.norvavio.work.yunsdk.model.auth.GetSessionResult;
import cn.norvavio.work.yunsdk.prefs.YunPreferences;

public final class CloudClient {
    /**
     * Built once in the static initializer and shared by the single client instance.
     */
    private static final Credentials credentials;

    static {
        credentials = new AccessCredentials("YOUR_APP_KEY", "YOUR_APP_SECRET");
    }

    private YunClient apiClient;

    /**
     * Private, so SingletonHolder is the only creator. The interceptor lets the SDK client fetch a
     * new session when a request needs one.
     */
    private CloudClient() {
        ClientConfig config = new ClientConfig();
        config.setReadTimeout(15000);
        config.setConnectTimeout(15000);
        config.setMaxRetries(5);
        config.setRetryCount(3);
        apiClient = new YunClient(BaseApplication.getInstance(), credentials, config, new TokenRefreshInterceptor());
    }

    /**
     * Fetches a session for the stored user id without blocking. On success it overwrites the
     * saved access id and secret key. On failure it shows the error dialog only when the service
     * message contains userNotLogin; any other failure is dropped.
     */
    public static void syncUserInfo() {
        GetSessionRequest sessionRequest = new GetSessionRequest(YunPreferences.getInstance().getUserId());
        getInstance().apiClient.sendCredentialRequest(sessionRequest, new RequestCallback<GetSessionRequest, GetSessionResult>() {
            @Override
            public void onError(GetSessionRequest request, ClientException clientException, ServiceException serviceException) {
                if (isUserNotLogin(serviceException)) ErrorDialogHelper.showErrorDialog();
            }

            @Override
            public void onSuccess(GetSessionRequest request, GetSessionResult result) {
                YunPreferences.getInstance().saveCredentials(result.getAccessId(), result.getSecretKey());
            }
        });
    }

    public static void saveCredentials(String accessId, String secretKey) {
        YunPreferences.getInstance().saveServers(accessId, secretKey);
    }

    /**
     * Clears the stored preferences first and only then rebuilds the component roots, so the roots
     * are rebuilt after the stored user data is gone.
     */
    public static void logout() {
        YunPreferences.getInstance().clear();
        ComponentRegistry.getInstance().initRoots();
    }

    private static boolean isUserNotLogin(ServiceException exception) {
        return exception != null && exception.getMessage() != null && exception.getMessage().contains("userNotLogin");
    }


    /**
     * Logging is switched on at every call while debug mode is set; nothing here switches it off.
     */
    public static YunApi getApiClient() {
        if (AppConfig.debugMode) Logger.enable();
        return getInstance().apiClient;
    }

    public static String getAccessToken() {
        return YunPreferences.getInstance().getFileServer();
    }

    public static CloudClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Routes through getApiClient, so the debug logging switch applies to these calls too.
     */
    public <T1 extends YunBaseRequest, T2 extends YunBaseResult> YunTask<T2> execute(T1 request, RequestCallback<T1, T2> callback) {
        return getApiClient().execute(request, callback);
    }


    /**
     * The JVM initialises the holder class on the first getInstance call, which creates the
     * instance lazily and exactly once.
     */
    static class SingletonHolder {
        static CloudClient INSTANCE = new CloudClient();
    }
}
