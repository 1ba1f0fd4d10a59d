/*
 * Exception for an HTTP request whose result failed, carrying the status code, response body and
 * headers.
 */
package cn.norvavio.qing.sdk.exception;

import java.util.Map;

/**
 * <p>
 * <strong>QingHttpException-HTTP请求结果异常，携带StatusCode及响应内容</strong>
 * </p>
 * 
 * 
 */
public class QingHttpException extends QingException {
	private static final long serialVersionUID = 7011598201695870328L;
	private static String DEFAULT_SIMPLE_NAME = "QingHttpException";
	private String mResponseContent;
	private Map<String, String> mResponseHeaders;
	private int mStatusCode;

	public QingHttpException(int statusCode, String responseContent,
			Map<String, String> responseHeaders) {
		// Uses the implicit no-arg superclass constructor, so message and cause stay null. The
		// header map is stored as passed.
		this.mStatusCode = statusCode;
		this.mResponseContent = responseContent;
		this.mResponseHeaders = responseHeaders;
		setSimpleName(DEFAULT_SIMPLE_NAME);
	}

	public String getResponseContent() {
		return this.mResponseContent;
	}

	public Map<String, String> getResponseHeaders() {
		return mResponseHeaders;
	}

	public int getStatusCode() {
		return mStatusCode;
	}
}
