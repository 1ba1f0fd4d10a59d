/*
 * Local I/O exception raised when no local storage is usable. Its only constructor takes no
 * arguments, so it is built without a message or cause.
 */
package cn.norvavio.qing.sdk.exception;

/**
 * <p>
 * <strong>QingLocalStorageInvalidException-无本地存储异常</strong>
 * </p>
 * 
 * 
 */
public class QingLocalStorageInvalidException extends QingLocalIoException {
	private static final long serialVersionUID = 7323299382967593697L;
	private static String DEFAULT_SIMPLE_NAME = "QingLocalStorageInvalidException";

	public QingLocalStorageInvalidException() {
		setSimpleName(DEFAULT_SIMPLE_NAME);
	}

}
