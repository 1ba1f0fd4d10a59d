/*
 * Holds one HTTP reply for Request.parseNetworkResponse: the status code, the flattened headers,
 * and the entity, which the client consumes once parsing returns.
 */
package cn.norvavio.qing.sdk.net;

import java.util.Map;

import org.apache.http.HttpEntity;

public class NetworkResponse {
    public final int statusCode;
    public final Map<String, String> headers;
    public final HttpEntity entity;

    public NetworkResponse(int statusCode, Map<String, String> headers, HttpEntity entity) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.entity = entity;
    }

}
