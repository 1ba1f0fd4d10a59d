/*
 * Access id and secret key pair, built from strings or from access_id and secret_key JSON fields.
 */
package cn.norvavio.qing.sdk.session;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthKeyPair extends KeyPair {

	private static final long	serialVersionUID	= -8056110281980722453L;

	public AuthKeyPair(String accessId, String secretKey) {
		super(accessId, secretKey);
	}

	public AuthKeyPair(JSONObject object) throws JSONException {
		super(object);
	}


}
