/*
 * Exception signalling that an operation timed out, with constructors for message, cause, both or
 * neither.
 */
package cn.norvavio.qing.sdk.exception;

/**
 * <p>
 * <strong>QingTimeoutException-自定义超时异常</strong>
 * </p>
 * 
 * 
 */
public class QingTimeoutException extends QingException {
	private static final long serialVersionUID = -7841809146973056645L;

	private static String DEFAULT_SIMPLE_NAME = "QingTimeoutException";

	/**
	 * Every constructor sets the tag after super, so getSimpleName reports QingTimeoutException.
	 */
	public QingTimeoutException() {
		setSimpleName(DEFAULT_SIMPLE_NAME);
	}

	public QingTimeoutException(String message) {
		super(message);
		setSimpleName(DEFAULT_SIMPLE_NAME);
	}

	public QingTimeoutException(String message, Throwable cause) {
		super(message, cause);
		setSimpleName(DEFAULT_SIMPLE_NAME);
	}

	public QingTimeoutException(Throwable cause) {
		super(cause);
		setSimpleName(DEFAULT_SIMPLE_NAME);
	}
}
