/*
 * IHttpCaller whose performRequest sends nothing and returns null.
 */
package cn.norvavio.qing.sdk.net;

import java.io.IOException;

import org.apache.http.HttpResponse;

public class HurlCaller implements IHttpCaller {

    public HttpResponse performRequest(Request<?> request) throws IOException {
        return null;
    }

}
