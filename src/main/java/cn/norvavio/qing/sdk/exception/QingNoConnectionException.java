/*
 * Exception signalling that no network connection is available, with the four standard
 * constructors.
 */
package cn.norvavio.qing.sdk.exception;

/**
 * <p>
 * <strong>QingNoConnectionException-金山文档无可用网络异常</strong>
 * </p>
 * 
 * 
 */
public class QingNoConnectionException extends QingException {

	private static final long serialVersionUID = 1920672072309910343L;
	private static String DEFAULT_SIMPLE_NAME = "QingNoConnectionException";

	public QingNoConnectionException() {
		// Each constructor sets the tag after super, so getSimpleName returns
		// "QingNoConnectionException" whichever constructor is used.
		setSimpleName(DEFAULT_SIMPLE_NAME);
	}

	public QingNoConnectionException(String message) {
		super(message);
		setSimpleName(DEFAULT_SIMPLE_NAME);
	}

	public QingNoConnectionException(String message, Throwable cause) {
		super(message, cause);
		setSimpleName(DEFAULT_SIMPLE_NAME);
	}

	public QingNoConnectionException(Throwable cause) {
		super(cause);
		setSimpleName(DEFAULT_SIMPLE_NAME);
	}
}
