/*
 * Exception for data that could not be parsed, with constructors for message, cause, both or
 * neither.
 */
package cn.norvavio.qing.sdk.exception;

/**
 * <p>
 * <strong>QingParseException-自定义异常，表示数据解析异常</strong>
 * </p>
 * 
 * 
 */
public class QingParseException extends QingException {
	
	private static final long serialVersionUID = 595935133805151082L;

	private static String DEFAULT_SIMPLE_NAME = "QingParseException";

	/**
	 * Each constructor tags the instance after super, so getSimpleName reports QingParseException.
	 */
	public QingParseException() {
		setSimpleName(DEFAULT_SIMPLE_NAME);
	}

	
	public QingParseException(String message) {
		super(message);
		setSimpleName(DEFAULT_SIMPLE_NAME);
	}

	public QingParseException(String message, Throwable cause) {
		super(message, cause);
		setSimpleName(DEFAULT_SIMPLE_NAME);
	}

	public QingParseException(Throwable cause) {
		super(cause);
		setSimpleName(DEFAULT_SIMPLE_NAME);
	}
}
