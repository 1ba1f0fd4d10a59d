/*
 * Exception for a response that arrived but reports an error, holding result and msg. msg is not
 * passed to the superclass, so getMessage returns null.
 */
package cn.norvavio.qing.sdk.exception;

/**
 * <p>
 * <strong>QingApiError-金山文档服务器响应包，但逻辑有错误</strong>
 * </p>
 * 
 * 
 */
public class QingApiError extends QingException {
	private static final long serialVersionUID = -1037579070929720449L;
	private static String DEFAULT_SIMPLE_NAME = "QingApiError";
	private String result;
	private String msg;

	public String getMsg() {
		return msg;
	}

	public String getResult() {
		return result;
	}

	public QingApiError(String result,String msg) {
		setSimpleName(DEFAULT_SIMPLE_NAME);
		this.result = result;
		this.msg = msg;
	}
}
