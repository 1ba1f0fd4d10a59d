/*
 * Base exception for I/O failures, whose four standard constructors each set its own simple name.
 */
package cn.norvavio.qing.sdk.exception;

/**
 * <p>
 * <strong>QingIoException-自定义IO异常</strong>
 * </p>
 * 
 * 
 */
public class QingIoException extends QingException {
	private static final long serialVersionUID = 4541868974332414476L;

	private static String DEFAULT_SIMPLE_NAME = "QingIoException";
	
	public QingIoException() {
		setSimpleName(DEFAULT_SIMPLE_NAME);
	}

	
	/**
	 * Subclasses such as QingLocalIoException call these constructors and then overwrite the tag
	 * with their own.
	 */
	public QingIoException(String message) {
		super(message);
		setSimpleName(DEFAULT_SIMPLE_NAME);
	}

	public QingIoException(String message, Throwable cause) {
		super(message, cause);
		setSimpleName(DEFAULT_SIMPLE_NAME);
	}

	public QingIoException(Throwable cause) {
		super(cause);
		setSimpleName(DEFAULT_SIMPLE_NAME);
	}
	
}
