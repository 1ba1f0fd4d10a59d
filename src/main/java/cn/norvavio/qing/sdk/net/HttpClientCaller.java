/*
 * Runs a Request through an Apache HttpClient. performRequest maps the request's method and entity
 * onto an HttpUriRequest and copies its headers. It applies the per-request connect and socket
 * timeouts and the header charset, registers an abort handle on the Request, installs a retry
 * handler on the shared client, and executes. The HttpResponse comes back with its entity unread,
 * for the caller to consume.
 */
package cn.norvavio.qing.sdk.net;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

public class HttpClientCaller implements IHttpCaller {
    protected final HttpClient mClient;
    private static final String HEADER_CONTENT_TYPE = "Content-Type";

    public HttpClientCaller(HttpClient client) {
        mClient = client;
    }

    private static void addHeaders(HttpUriRequest httpRequest, Map<String, String> headers) {
        for (String key : headers.keySet()) {
            // setHeader replaces any header of the same name, so a Content-Type in the request's
            // headers overrides the one taken from the entity, which createHttpRequest adds
            // earlier.
            httpRequest.setHeader(key, headers.get(key));
        }
    }

    @SuppressWarnings("deprecation")
	private static HttpUriRequest createHttpRequest(Request<?> request) {



        // Only POST and PUT carry a body; a body set on a GET, DELETE, HEAD or OPTIONS request is
        // not sent. Any other method code throws IllegalStateException.
        switch (request.getMethod()) {
            case Request.Method.GET:
                return new HttpGet(request.getUrl());
            case Request.Method.DELETE:
                return new HttpDelete(request.getUrl());
            case Request.Method.POST: {
                HttpPost postRequest = new HttpPost(request.getUrl());
                setEntityIfNotEmpty(postRequest, request.getEntity());
                return postRequest;
            }
            case Request.Method.PUT: {
                HttpPut putRequest = new HttpPut(request.getUrl());
                setEntityIfNotEmpty(putRequest, request.getEntity());
                return putRequest;
            }
            case Request.Method.HEAD:
                return new HttpHead(request.getUrl());
            case Request.Method.OPTIONS:
                return new HttpOptions(request.getUrl());
            default:
                throw new IllegalStateException("Unknown http request method.");
        }
    }

    private static void setEntityIfNotEmpty(HttpEntityEnclosingRequestBase httpRequest,
            HttpEntity entity) {
        // A null entity leaves the request with no body and no Content-Type header.
        if (entity != null) {
            Header type = entity.getContentType();
            if (type != null) {
                httpRequest.addHeader(HEADER_CONTENT_TYPE, type.getValue());
            }

            httpRequest.setEntity(entity);
        }
    }

    public HttpResponse performRequest(Request<?> request) throws IOException {

        HttpUriRequest httpRequest = createHttpRequest(request);
        addHeaders(httpRequest, request.getHeaders());

        HttpParams httpParams = httpRequest.getParams();
        // The connection timeout bounds opening the connection, and the socket timeout bounds each
        // wait for data; both are in milliseconds and come from the Request.
        HttpConnectionParams.setConnectionTimeout(httpParams, request.getConnectionTimeoutMs());
        HttpConnectionParams.setSoTimeout(httpParams, request.getTimeoutMs());

        String headerCharset = request.getHeaderCharset();
        // An empty or null charset leaves the client's default for encoding header elements.
        if (!TextUtils.isEmpty(headerCharset)) {
            HttpProtocolParams.setHttpElementCharset(httpParams, headerCharset);
        }

        // Registered before execute, which blocks, so another thread can abort the request while
        // it runs.
        request.setHttpRequestController(new HttpClientRequestController(httpRequest));

		((AbstractHttpClient)mClient).setHttpRequestRetryHandler(new HttpRequestRetryHandler(){

			@Override
			public boolean retryRequest(IOException exception,
					int executionCount, HttpContext arg2) {
				
				Log.i("qingSDK", "retryRequest happed******: " + executionCount + "times " + exception.getMessage());
				// The client must be an AbstractHttpClient or this cast throws. The handler is set
				// on the shared client on every call and retries an IOException up to 4 times, 5
				// attempts in total, except a POST or PUT whose request was already sent.
				if (arg2 != null && arg2.getAttribute(ExecutionContext.HTTP_REQUEST) instanceof HttpEntityEnclosingRequest
						&& Boolean.TRUE.equals(arg2.getAttribute(ExecutionContext.HTTP_REQ_SENT))) {
					return false;
				}
				return executionCount < 5;
			}
			
		});
        return mClient.execute(httpRequest);
    }

    /**
     * Abort handle that holds the Apache request; abort cancels it, so an execute that is blocked
     * ends by throwing.
     */
    private static class HttpClientRequestController implements IHttpRequestController {

        private HttpUriRequest mRequest;

        public HttpClientRequestController(HttpUriRequest requrst) {
            mRequest = requrst;
        }

        public void abort() {
            mRequest.abort();
        }
    }
}
