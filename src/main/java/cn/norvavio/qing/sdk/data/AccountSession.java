/*
 * Immutable set of session credentials for a signed-in account, parsed from a JSON object whose
 * four keys are all optional.
 */
package cn.norvavio.qing.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p><b>Package：</b>cn.norvavio.qing.sdk.data</p>
 * <p><b>Description：</b>account session bean</p>
 *
 */
public class AccountSession extends AbstractData {
	private static final long serialVersionUID = 5458850341222578730L;

	public AccountSession(String userid, String wps_sid, String accessid,
			String secretkey) {
		this.userid = userid;
		this.wps_sid = wps_sid;
		this.accessid = accessid;
		this.secretkey = secretkey;
	}

	/**
	 * Nothing is required here: a missing key yields an empty string, so a response without
	 * credentials still produces a session object instead of an exception.
	 */
	public static AccountSession fromJsonObject(JSONObject json) throws JSONException {
		return new AccountSession(
				json.optString("userid"),
				json.optString("wps_sid"),
				json.optString("accessid"),
				json.optString("secretkey")
				);
	}
	
	public final String userid;
	public final String wps_sid;
	public final String accessid;
	public final String secretkey;
}
