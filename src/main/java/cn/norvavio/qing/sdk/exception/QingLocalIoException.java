/*
 * I/O exception for failures on the local device, a subtype of QingIoException.
 */
package cn.norvavio.qing.sdk.exception;

/**
 * <p>
 * <strong>QingLocalIoException-自定义本地IO异常</strong>
 * </p>
 * 
 * 
 */
public class QingLocalIoException extends QingIoException {

	private static final long serialVersionUID = 6585326893710501251L;
	private static String DEFAULT_SIMPLE_NAME = "QingLocalIoException";

	public QingLocalIoException() {
		setSimpleName(DEFAULT_SIMPLE_NAME);
	}

	
	public QingLocalIoException(String message) {
		// Example: new QingLocalIoException("x") runs QingIoException's constructor, which sets
		// "QingIoException", and this line then replaces it with "QingLocalIoException".
		super(message);
		setSimpleName(DEFAULT_SIMPLE_NAME);
	}

	public QingLocalIoException(String message, Throwable cause) {
		super(message, cause);
		setSimpleName(DEFAULT_SIMPLE_NAME);
	}

	public QingLocalIoException(Throwable cause) {
		super(cause);
		setSimpleName(DEFAULT_SIMPLE_NAME);
	}
}
