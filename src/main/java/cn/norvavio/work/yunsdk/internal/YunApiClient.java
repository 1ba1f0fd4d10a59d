/*
 * Turns a session request into a GET call to the account server and runs it asynchronously. submit
 * fills a YunRequest with the server address, a path built from the request and credentials, and
 * common headers. It pairs that request with a RequestContext over the short-timeout OkHttp
 * client. A RequestTask holding the account-info parser and the retry limit then goes to the
 * shared thread pool, and the caller gets a YunTask to block on or cancel. Every network setting
 * comes from the YunClientConfig given at construction, which must therefore be non-null.
 */
package cn.norvavio.work.yunsdk.internal;

import cn.norvavio.work.yunsdk.callback.RequestCallback;
import cn.norvavio.work.yunsdk.network.RequestContext;
import cn.norvavio.work.yunsdk.network.RequestTask;
import cn.norvavio.work.yunsdk.prefs.YunPreferences;
import cn.norvavio.work.yunsdk.common.HttpMethod;
import cn.norvavio.work.yunsdk.common.auth.Credentials;
import cn.norvavio.work.yunsdk.common.util.RequestParamBuilder;
import cn.norvavio.work.yunsdk.model.auth.GetSessionRequest;
import cn.norvavio.work.yunsdk.model.auth.GetSessionResult;

import java.util.concurrent.ExecutorService;

import okhttp3.OkHttpClient;

public class YunApiClient {
    private final YunClientConfig clientConfig;
    private final Credentials credentials;


    /**
     * 构造函数
     *
     * @param credentials
     *            SDK凭证
     * @param clientConfig
     *            网络请求客户端配置
     */
    public YunApiClient(Credentials credentials, YunClientConfig clientConfig) {
        this.credentials = credentials;
        this.clientConfig = clientConfig;
    }



    /**
     * Returns the account server address from YunPreferences, which submit uses as the base URL
     * of every request.
     */
    private String getAccountServer(){
        return YunPreferences.getInstance().getAccountServer();
    }
    /**
     * 获取当前请求的最大重试次数
     *
     */
    public int getMaxRetries() {
        return clientConfig.getRetryCount();
    }



    /**
     * 异步请求
     */
    public YunTask<GetSessionResult> submit(GetSessionRequest request, RequestCallback<GetSessionRequest, GetSessionResult> completedCallback) {
        YunRequest requestMessage = new YunRequest();
        // Retry follows the request's cacheable flag, which is true unless the caller turned it
        // off.
        requestMessage.setRetryEnabled(request.isCacheable());
        // The address is read on every call, so a new value stored in YunPreferences applies to
        // the next submit.
        requestMessage.setBaseUrl(getAccountServer());
        requestMessage.setMethod(HttpMethod.GET);
        requestMessage.setSubPath(RequestParamBuilder.formatAuthValue(request,credentials));
        RequestParamBuilder.addCommonHeaders(requestMessage,credentials,clientConfig.getContext());

        RequestContext<GetSessionRequest> call = new RequestContext<GetSessionRequest>(
                this.getHttpClient(), request);

        if (completedCallback != null) {
            call.setCallback(completedCallback);
        }
        ResponseParsers.AccountInfoParser responseParser = new ResponseParsers.AccountInfoParser();

        RequestTask<GetSessionResult> task = new RequestTask<GetSessionResult>(requestMessage,
                responseParser, call, getMaxRetries());

        // The task runs on the bounded shared pool; YunTask keeps the Future for get and the
        // context for cancel.
        return YunTask.of(this.getExecutor().submit(task), call);
    }


    public ExecutorService getExecutor(){
        return clientConfig.getThreadPool();
    }
    public OkHttpClient getHttpClient() {
        return clientConfig.getClient(false);
    }

}
