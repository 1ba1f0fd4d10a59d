/*
 * Catch-all exception for unexpected conditions. Its cause constructors can wrap the original
 * Throwable.
 */
package cn.norvavio.qing.sdk.exception;

/**
 * <p>
 * <strong>QingUnknownException-未知异常</strong> 表示遇到意料之外的异常情况
 * </p>
 * 
 * 
 */
public class QingUnknownException extends QingException {
	private static final long serialVersionUID = 7013021043845165228L;

	private static String DEFAULT_SIMPLE_NAME = "QingUnknownException";

	/**
	 * Each constructor sets the tag after super, which replaces the root's default "QingException"
	 * name.
	 */
	public QingUnknownException() {
		setSimpleName(DEFAULT_SIMPLE_NAME);
	}

	public QingUnknownException(String message) {
		super(message);
		setSimpleName(DEFAULT_SIMPLE_NAME);
	}

	public QingUnknownException(String message, Throwable cause) {
		super(message, cause);
		setSimpleName(DEFAULT_SIMPLE_NAME);
	}

	public QingUnknownException(Throwable cause) {
		super(cause);
		setSimpleName(DEFAULT_SIMPLE_NAME);
	}
}
