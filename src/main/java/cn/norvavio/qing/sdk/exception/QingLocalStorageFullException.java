/*
 * Local I/O exception for storage that has no free space. Callers can catch it as
 * QingLocalIoException or as QingIoException.
 */
package cn.norvavio.qing.sdk.exception;

/**
 * <p>
 * <strong>QingLocalStorageFullException-存储空间已满异常</strong>
 * </p>
 * 
 * 
 */
public class QingLocalStorageFullException extends QingLocalIoException {
	private static final long serialVersionUID = 7437093287310829927L;
	private static String DEFAULT_SIMPLE_NAME = "QingLocalStorageFullException";
	
	public QingLocalStorageFullException() {
		// In the no-arg form, QingIoException and QingLocalIoException set their tags first, and
		// this final call leaves "QingLocalStorageFullException".
		setSimpleName(DEFAULT_SIMPLE_NAME);
	}

	
	public QingLocalStorageFullException(String message) {
		super(message);
		setSimpleName(DEFAULT_SIMPLE_NAME);
	}

	public QingLocalStorageFullException(String message, Throwable cause) {
		super(message, cause);
		setSimpleName(DEFAULT_SIMPLE_NAME);
	}

	public QingLocalStorageFullException(Throwable cause) {
		super(cause);
		setSimpleName(DEFAULT_SIMPLE_NAME);
	}
}
