/*
 * Collects a plain-text log of failed login attempts in one shared StringBuilder. Calling
 * setDoingLogin(true) starts a fresh buffer. Each addErrorLog call then appends a timestamped
 * block with the exception, the request dump and, when a response exists, the status code, headers
 * and body. getErrorLog hands out the live buffer. The singleton is created lazily on first use.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.exception.QingHttpException;
import cn.norvavio.qing.sdk.net.Request;
import cn.norvavio.qing.sdk.util.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class LoginErrorLog {
	private static LoginErrorLog mInstance;
	/**
	 * Formats a date, a time and the short day-of-week name for each block's separator line.
	 */
	private DateFormat mFormat = new SimpleDateFormat(
			"yyyy-MM-dd hh:mm:ss EE");
	private StringBuilder sb = new StringBuilder();
	
	private LoginErrorLog(){};

	public static LoginErrorLog getInstance() {

		if (mInstance == null) {
			mInstance = new LoginErrorLog();
		}

		return mInstance;
	}
	
	private static boolean isDoingLogin = false;

    public static boolean isDoingLogin() {
        return isDoingLogin;
    }

    public static void setDoingLogin(boolean doingLogin) {
        isDoingLogin = doingLogin;
        if (isDoingLogin) {
            LoginErrorLog.getInstance().reset();
        }
    }
    
	/**
	 * Any exception thrown while building the block is swallowed, and whatever text was appended
	 * before the failure stays in the buffer.
	 */
	public void addErrorLog(Exception ex, Request<?> request, HttpResponse rs) {
		try {
			sb.append("\n");
			sb.append(
					"------------------------" + mFormat.format(new Date())
							+ "------------------------").append("\n");
			sb.append("loginErrorDetail: ").append("\n");
			sb.append("exception: ").append(ex != null ? ex.toString() : "").append("\n");
			sb.append("\n");
			sb.append("request: ").append("\n");
			sb.append(request != null ? request.dump() : "").append("\n")
					.append("\n");
			if (rs != null) {
				// The response content is available only from a QingHttpException, so other
				// exception types log just the headers and the body.
				if(ex instanceof QingHttpException){
					sb.append("response content: " + ((QingHttpException)ex).getResponseContent()).append("\n");
				}
				// The status code is followed directly by the header map's toString, for example
				// 200{Content-Type=text/html}.
				sb.append("response headers: ")
						.append(rs.getStatusLine().getStatusCode())
						.append(convertHeaders(rs.getAllHeaders()).toString())
						.append("\n");
				HttpEntity entity = rs.getEntity();
				if (entity != null) {
					sb.append(Util.entityToString(entity, "utf-8")).append("\n");
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * HashMap.put overwrites, so when a header name appears twice only its last value is kept.
	 */
	private static Map<String, String> convertHeaders(Header[] headers) {
        Map<String, String> result = new HashMap<String, String>();
        for (Header header : headers) {
            result.put(header.getName(), header.getValue());
        }
        return result;
    }

	/**
	 * Clears in place, so a builder already returned by getErrorLog becomes empty too.
	 */
	public void delete() {
		sb.delete(0, sb.length());
	}
	
	/**
	 * Swaps in a new builder, so a reference obtained earlier from getErrorLog keeps the old text.
	 */
	public void reset(){
		sb = new StringBuilder();
	}
	
	/**
	 * Returns the live builder, not a copy, so later appends show up in it.
	 */
	public StringBuilder getErrorLog() {
		return sb;
	}

}
