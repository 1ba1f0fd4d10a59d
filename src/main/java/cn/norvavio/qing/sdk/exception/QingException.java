/*
 * Root checked exception of the SDK, which adds a short simpleName tag beside the usual message
 * and cause.
 */
package cn.norvavio.qing.sdk.exception;

/**
 * <p>
 * <strong>QingException-自定义异常超类</strong>
 * </p>
 * 
 * 
 */
public class QingException extends Exception {
	private static String DEFAULT_SIMPLE_NAME = "QingException";
	/**
	 * Subclass constructors overwrite this after super runs, so the tag of the most derived class
	 * wins.
	 */
	private String simpleName = DEFAULT_SIMPLE_NAME;
	private static final long serialVersionUID = 7173760488557178091L;

	public QingException() {
	}

	public QingException(String message) {
		super(message);
	}

	public QingException(String message, Throwable cause) {
		super(message, cause);
	}

	public QingException(Throwable cause) {
		super(cause);
	}

	public String getSimpleName() {
		return simpleName;
	}

	public void setSimpleName(String simpleName) {
		this.simpleName = simpleName;
	}
	
	
}
