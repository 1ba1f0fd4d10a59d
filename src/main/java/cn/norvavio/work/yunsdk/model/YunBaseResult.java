/*
 * Common fields every result carries, filled in through setters: server message, HTTP status code
 * and response headers.
 */
package cn.norvavio.work.yunsdk.model;

import java.util.Map;

public class YunBaseResult {

    private String message;
    private int statusCode;
    private Map<String, String> responseHeaders;

    public String getMessage() {
        return message;
    }

    public void setResponseHeaders(Map<String, String> responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    private String requestId;

    @Override
    public String toString() {
        // The message is left out of this text, and requestId is never assigned in this class.
        return "ApiResult{" +
                "statusCode=" + statusCode +
                ", responseHeader=" + responseHeaders +
                ", requestId='" + requestId + "'" +
                '}';
    }
}
