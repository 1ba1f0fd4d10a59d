/*
 * Storage-full exception that extends QingIoException directly rather than QingLocalIoException,
 * so a catch for local I/O errors does not catch it.
 */
package cn.norvavio.qing.sdk.exception;

/**
 * <p>
 * <strong>QingStorageException-金山文档服务端存储满异常</strong>
 * </p>
 * 
 * 
 */
public class QingStorageException extends QingIoException {
	private static final long serialVersionUID = 2068248553943066408L;

	private static String DEFAULT_SIMPLE_NAME = "QingStorageException";

	/**
	 * Each constructor sets the tag after QingIoException's, which leaves "QingStorageException".
	 */
	public QingStorageException() {
		setSimpleName(DEFAULT_SIMPLE_NAME);
	}

	
	public QingStorageException(String message) {
		super(message);
		setSimpleName(DEFAULT_SIMPLE_NAME);
	}

	public QingStorageException(String message, Throwable cause) {
		super(message, cause);
		setSimpleName(DEFAULT_SIMPLE_NAME);
	}

	public QingStorageException(Throwable cause) {
		super(cause);
		setSimpleName(DEFAULT_SIMPLE_NAME);
	}
}
