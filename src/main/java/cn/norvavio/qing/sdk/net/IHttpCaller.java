package cn.norvavio.qing.sdk.net;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * Turns a Request into an HTTP call. The method, URL, headers, body and timeouts all come from the
 * Request.
 */
public interface IHttpCaller {

    /**
     * Performs the specified request.
     * @param request Request to process
     * @return the HTTP response
     * @throws java.io.IOException
     */
    public HttpResponse performRequest(Request<?> request) throws IOException;
}
