/*
 * Mutable description of one HTTP call: method, base url, sub path, query parameters, headers,
 * body and a retry flag. Callers fill it through setters and by writing into the maps the getters
 * return. buildUrl assembles the final address from the url parts and the query map.
 */
package cn.norvavio.work.yunsdk.internal;

import android.text.TextUtils;

import cn.norvavio.work.yunsdk.common.HttpMethod;
import cn.norvavio.work.yunsdk.common.auth.Credentials;
import cn.norvavio.work.yunsdk.common.util.RequestParamBuilder;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class YunRequest {

    private Credentials credential;
    private Map<String, String> headers;
    private Map<String, String> queryParams;
    private byte[] body;
    private InputStream bodyStream;

    private long contentLength;
    private HttpMethod method;
    private String contentType;

    private Map<String, Object> extras;
    private String host;
    private String subPath;

    private String baseUrl;

    /**
     * Retry is on unless a caller switches it off.
     */
    private boolean retryEnabled = true;

    public HttpMethod getMethod(){
        return method;
    }

    public void setMethod(HttpMethod method){
        this.method = method;
    }

    public void setCredential(Credentials credential) {
        this.credential = credential;
    }

    public void setBaseUrl(String url){ baseUrl = url; }
    public void setRetryEnabled(boolean retry){
        retryEnabled = retry;
    }

    public Credentials getCredential() {
        return credential;
    }

    /**
     * The maps are created here and handed out live, so callers add headers and parameters by
     * changing them directly. The query map keeps insertion order, so parameters are visited in
     * the order they were added.
     */
    public YunRequest() {
        this.headers = new HashMap<String, String>();
        this.queryParams = new LinkedHashMap<String, String>();
        this.extras = new HashMap<String, Object>();
    }

    public void setHost(String host) {
        this.host = host;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setSubPath(String subPath){
        this.subPath = subPath;
    }

    public String getHost() {
        return host;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getSubPath() {
        return subPath;
    }

    public Map<String, String> getQueryParams() {
        return queryParams;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public byte[] getBody() {
        return body;
    }

    public String getContentType() {
        return contentType;
    }

    public boolean isRetryEnabled() {
        return retryEnabled;
    }

    public InputStream getBodyStream() {
        return bodyStream;
    }

    public long getContentLength() {
        return contentLength;
    }

    /**
     * 构建url
     */
    public String buildUrl() {
        // 组装url
        String url = "";
        // A null or empty sub path leaves the base url alone. Otherwise the two are joined with
        // nothing in between: base B with sub path /s gives B/s, so the sub path must carry its
        // own leading slash.
        if (TextUtils.isEmpty(subPath)){
            url = baseUrl;
        } else {
            url = baseUrl + subPath;
        }
        String queryUrl = RequestParamBuilder.toQueryString(this.queryParams, "utf-8");

        // An empty query string adds no '?', so a request without parameters yields the bare path.
        if (!TextUtils.isEmpty(queryUrl))
            url += "?" + queryUrl;

        return url;
    }


}
