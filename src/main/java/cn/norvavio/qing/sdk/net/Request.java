/*
 * Base for an HTTP request run by NetworkClient: it holds the method, URL, extra headers, body
 * entity, timeouts and a retry policy, and leaves parsing of the reply to subclasses. cancel()
 * sets a volatile flag that the client polls and aborts any attached IHttpRequestController, so it
 * can be called from another thread. dump renders the request for logs and drops a top-level
 * password field from JSON bodies.
 */
package cn.norvavio.qing.sdk.net;

import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.util.Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

public abstract class Request<T> {

    private final int mMethod;
    private String mUrl;
    /**
     * Volatile because cancel() and the network loop can run on different threads.
     */
    private volatile boolean mCanceled = false;
    private Map<String, String> mHeaders = new HashMap<>();
    /**
     * Connection timeout in milliseconds; the per-attempt timeout comes from the retry policy
     * instead.
     */
    private int mTimeOut = 10000;
    private IRetryPolicy mRetryPolicy;
    private HttpEntity mEntity;
    private String mHeaderCharset;

    public Request(int method, String url) {
        mMethod = method;
        mUrl = url;

        // Each request starts with a default policy, so getRetryPolicy and getTimeoutMs have a
        // policy to use unless one is replaced.
        setRetryPolicy(DefaultRetryPolicy.newRetryPolicy());
    }

    /**
     * Throws for any code outside the Method constants, which makes dump throw too.
     */
    private String getMethodName() {
        switch (mMethod) {
            case Method.GET:
                return "GET";
            case Method.POST:
                return "POST";
            case Method.PUT:
                return "PUT";
            case Method.DELETE:
                return "DELETE";
            case Method.HEAD:
                return "HEAD";
            case Method.OPTIONS:
                return "OPTIONS";
            default:
                throw new RuntimeException("unknown method.");
        }
    }

    protected abstract T parseNetworkResponse(NetworkResponse response) throws QingException, IOException;

    void abort() {
        abortRequest();
    }

    protected void abortRequest() {
        // The volatile field is read once into a local, so it cannot become null between the check
        // and the call.
        IHttpRequestController controller = mController;
        if (controller != null) {
            controller.abort();
        }
    }

    // 接受gzip压缩过的响应数据
    public void acceptGzipResponse() {
        addHeader("Accept-Encoding", "gzip");
    }

    /**
     * A second call with the same name replaces the earlier value.
     */
    public void addHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    public void cancel() {
        // The flag is set before aborting, so when the aborted call fails, the client's
        // cancellation check sees it and throws QingCancelException.
        mCanceled = true;
        abort();
    }

    public String dump() {
        StringBuilder sb = new StringBuilder();

        sb.append(String.format(Locale.US, "method: %s url: %s\n", getMethodName(), getUrl()));
        sb.append("is cancelled: ").append(isCancelled()).append('\n');
        Map<String, String> headers = getHeaders();
        sb.append(String.format(Locale.US, "additional headers: %s\n", headers == null ? "" : headers.toString()));

        HttpEntity entity = getEntity();
        if (entity != null) {
            sb.append("body content type: ");
            Header contentType = entity.getContentType();
            if (contentType != null) {
                sb.append(contentType.getValue());
            }
            sb.append('\n');

            sb.append("body: ");
            // Only repeatable bodies are read, since reading a one-shot stream here would leave
            // nothing to send.
            if (entity.isRepeatable()) {
                try {
                    // If the body is not JSON or cannot be read, nothing follows "body: ".
                    JSONObject jb = new JSONObject(Util.entityToString(entity, "utf-8"));
                    if (jb.has("password")) {
                        jb.remove("password");
                    }

                    sb.append(jb.toString());
                } catch (Exception ignore) {

                }
            } else {
                sb.append("<not repeatable>");
            }

            sb.append('\n');
        }

        return sb.toString();
    }

    public int getConnectionTimeoutMs() {
        return mTimeOut;
    }

    public void setConnectionTimeoutMs(int ms) {
        mTimeOut = ms;
    }

    public HttpEntity getEntity() {
        return mEntity;
    }

    public void setEntity(HttpEntity entity) {
        mEntity = entity;
    }

    public String getHeaderCharset() {
        return mHeaderCharset;
    }

    public void setHeaderCharset(String headerCharset) {
        mHeaderCharset = headerCharset;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public int getMethod() {
        return mMethod;
    }

    public IRetryPolicy getRetryPolicy() {
        return mRetryPolicy;
    }

    public void setRetryPolicy(IRetryPolicy policy) {
        mRetryPolicy = policy;
    }

    public int getTimeoutMs() {
        return mRetryPolicy.getCurrentTimeout();
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public boolean isCancelled() {
        return mCanceled;
    }

    public boolean isRepeatable() {
        HttpEntity entity = getEntity();
        // A request without a body counts as repeatable; NetworkClient retries only repeatable
        // requests.
        return entity == null ? true : entity.isRepeatable();
    }

    public void removeHeader(String name) {
        mHeaders.remove(name);
    }

    void setHttpRequestController(IHttpRequestController controller) {
        mController = controller;
    }

    public interface Method {
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
        int HEAD = 4;
        int OPTIONS = 5;
    }

    /**
     * Volatile because cancel() can read it on a thread other than the one that sets it.
     */
    private volatile IHttpRequestController mController;


}
