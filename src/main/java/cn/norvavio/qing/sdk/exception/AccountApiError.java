/*
 * Exception holding a result string from an account API call. getMessage stays null, since no
 * message reaches the superclass.
 */
package cn.norvavio.qing.sdk.exception;

public class AccountApiError extends QingException {
	private static final long serialVersionUID = -24308175035043245L;
	private static String DEFAULT_SIMPLE_NAME = "AccountApiError";
	private String result;

	public String getResult() {
		return result;
	}

	public AccountApiError(String result) {
		setSimpleName(DEFAULT_SIMPLE_NAME);
		this.result = result;
	}
}
