/*
 * Immutable CD-key record parsed from JSON. Every key is optional, so parsing never fails because
 * a key is missing.
 */
package cn.norvavio.qing.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p><b>Package：</b>cn.norvavio.qing.sdk.data</p>
 *
 */
public class CdKeyInfo extends AbstractData {
	private static final long serialVersionUID = 6235096065524954304L;

	
	public CdKeyInfo(String cdkey, String remainingTime, long times) {
		this.cdkey = cdkey;
		this.remainingTime = remainingTime;
		this.times = times;
	}
	

	/**
	 * Missing strings become "" and a missing times value becomes 0.
	 */
	public static CdKeyInfo fromJsonObject(JSONObject json) throws JSONException {
		return new CdKeyInfo(
				json.optString("cdkey"),
				json.optString("remainingTime"),
				json.optLong("times")
				);
	}
	
	public final String cdkey;
	public final String remainingTime;
	public final long times;
}
