/*
 * Checked exception that carries an integer error code, which it can log and pack into an Android
 * Bundle under "error_key" and "error_msg".
 */
package cn.norvavio.cloud;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

public class CSException extends Exception {
	private static final long serialVersionUID = 7173760488557178091L;
	private int code;

	public CSException() {
		this.code = -999;
	}

	public CSException(final int code, final String detailMessage) {
		super(detailMessage);
		this.code = code;
	}

	public CSException(final int code) {
		this.code = code;
	}

	public <T> Bundle toBundle() {
		Log.e("cn.norvavio.cl--CSException", CSException.class.getName() + "#" + getCode() + "#" + getMessage(), this);
		Bundle errorMessage = new Bundle();
		errorMessage.putInt("error_key", getCode());
		errorMessage.putString("error_msg", getMessage());
		return errorMessage;
	}

	public int getCode() {
		return this.code;
	}

	@Override
	public String getMessage() {
		// With no message text the code stands in, so new CSException(42).getMessage() returns
		// "code42". The no-argument constructor uses -999 as its code.
		return TextUtils.isEmpty(super.getMessage()) ? "code" + code : super.getMessage();
	}
}
