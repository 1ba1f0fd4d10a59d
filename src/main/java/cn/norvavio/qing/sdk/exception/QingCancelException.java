/*
 * Exception signalling that an operation was cancelled. It mirrors each QingException constructor
 * and tags the instance with its own simple name.
 */
package cn.norvavio.qing.sdk.exception;

/**
 * <p>
 * <strong>QingCancelException-金山文档取消操作异常</strong>自定义异常，表示用户主动取消操作
 * </p>
 * 
 * 
 */
public class QingCancelException extends QingException {
	private static final long serialVersionUID = -8728507900662402728L;

	private static String DEFAULT_SIMPLE_NAME = "QingCancelException";

	public QingCancelException() {
		// setSimpleName runs after the superclass constructor, so this tag replaces the default
		// QingException one.
		setSimpleName(DEFAULT_SIMPLE_NAME);
	}

	
	public QingCancelException(String message) {
		super(message);
		setSimpleName(DEFAULT_SIMPLE_NAME);
	}

	public QingCancelException(String message, Throwable cause) {
		super(message, cause);
		setSimpleName(DEFAULT_SIMPLE_NAME);
	}

	public QingCancelException(Throwable cause) {
		super(cause);
		setSimpleName(DEFAULT_SIMPLE_NAME);
	}
}
