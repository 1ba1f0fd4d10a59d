/*
 * A logged-in user's state: an AuthKeyPair that signs requests, a session id, a user id and an
 * optional account profile. encodeToString turns the nested JSON from toJsonObject into UTF-8 then
 * Base64, and decodeFromString reverses that through the private JSON constructor. fromJsonObject
 * instead reads a flat layout with first-login fields. Those fields are not written by
 * toJsonObject, so they do not survive an encode/decode round trip.
 */
package cn.norvavio.qing.sdk.session;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import cn.norvavio.qing.sdk.data.AbstractData;
import cn.norvavio.qing.sdk.data.AccountUserInfo;
import cn.norvavio.qing.sdk.data.QingUserInfo;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.net.Request;
import cn.norvavio.qing.sdk.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Session extends AbstractData {

	private static final long		serialVersionUID	= -2847971952169982026L;

	private static final String		TAG					= "Session";

	private boolean	firstlogin;
	private String	firstLoginToken;
	private String	mUserId;
	private String	mWpsSid;
	private AccountUserInfo	mUser;

	private AuthKeyPair				mAuthKeyPair;

	public Session(String accessId, String secretKey, String wpsSid, String userId) {
		mAuthKeyPair = new AuthKeyPair(accessId, secretKey);
		mWpsSid = wpsSid;
		mUserId = userId;
	}

	/**
	 * Ids shorter than 32 characters yield an empty sid; a 40-character id yields the hex SHA-1 of
	 * its first 32 characters plus a fixed suffix, followed by its last 8 characters.
	 */
	private String calculateSid(String accessId) {
		if (accessId.length() < 32) {
			return "";
		}
		String prefix = accessId.substring(0, 32);
		String postfix = accessId.substring(32);
		String sid = Util.getSHA1(prefix + "qingwps") + postfix;
		return sid;
	}

	private Session(JSONObject object) throws JSONException {
		JSONObject userObject = object.optJSONObject("user");
		// The only required key; getJSONObject throws when it is absent, and decodeFromString then
		// returns null.
		JSONObject akpObject = object.getJSONObject("authkeypair");
		JSONObject accountUserJson = object.optJSONObject("user_info");
		QingUserInfo ui;
		mAuthKeyPair = new AuthKeyPair(akpObject);
		mWpsSid = object.optString("wps_sid");
		mUserId = object.optString("userid");
		// Data saved without a sid gets one derived from the access id.
		if (TextUtils.isEmpty(mWpsSid)) {
			mWpsSid = calculateSid(mAuthKeyPair.accessId);
		}
		if (accountUserJson != null) {
			mUser = AccountUserInfo.fromJsonObject(accountUserJson);
		}
		// The older "user" object is used only when "user_info" gave no profile; it also overrides
		// the stored user id and builds a profile with a single "user" role.
		if (mUser == null && userObject != null) {
			ui = QingUserInfo.fromJsonObject(userObject);
			mUserId = ui.userid;
			ArrayList<String> userRoles = new ArrayList<String>(1);
			userRoles.add("user");
			mUser = new AccountUserInfo(ui.userid, null, 0L, null, null, null, null, ui.nickname, null, null, null, null,
					null, null, ui.regtime, userRoles, ui.utype + ":", ui.pic, null, 0L, null, null, null);
			mUser.setVipInfo(ui.vip_info);
		}

	}

	/**
	 * Any failure, whether bad Base64, bad JSON or a missing key pair, is logged and returned as
	 * null.
	 */
	public static Session decodeFromString(String encodedSession) {
		Session s = null;
		try {
			byte[] buffer = Base64.decode(encodedSession, Base64.DEFAULT);
			String jsonString = new String(buffer, "utf-8");
			JSONObject obj = new JSONObject(jsonString);
			s = new Session(obj);
		} catch (Exception e) {
			Log.d(TAG, "can not decode session from string", e);
		}
		return s;
	}

	/**
	 * Reads flat keys (accessid, secretkey, token, firstlogin), not the nested layout that
	 * toJsonObject writes, so it cannot read back encoded sessions.
	 */
	public static Session fromJsonObject(JSONObject object) throws JSONException {
		Session s = new Session(object.optString("accessid"), object.optString("secretkey"), object.optString("wps_sid"),
				object.optString("userid"));

		s.setFirstlogin(object.optBoolean("firstlogin"));
		s.setFirstLoginToken(object.optString("token"));
		return s;
	}

	/**
	 * Throws instead of returning null, so callers get a string or an exception.
	 */
	public String encodeToString() {
		JSONObject obj = toJsonObject();
		if (obj != null) {
			try {
				byte[] buffer = obj.toString().getBytes("utf-8");
				return Base64.encodeToString(buffer, Base64.DEFAULT);
			} catch (UnsupportedEncodingException e) {
			}
		}
		throw new RuntimeException("can not encode session to string");
	}

	public AuthKeyPair getAuthKeyPair() {
		return mAuthKeyPair;
	}

	public String getFirstLoginToken() {
		return firstLoginToken;
	}

	public AccountUserInfo getUser() {
		return mUser;
	}

	public String getUserId() {
		return mUserId;
	}

	public String getWpsSid() {
		return mWpsSid;
	}

	public boolean isFirstlogin() {
		return firstlogin;
	}

	public void setFirstLoginToken(String firstLoginToken) {
		this.firstLoginToken = firstLoginToken;
	}

	public void setFirstlogin(boolean firstlogin) {
		this.firstlogin = firstlogin;
	}

	public void setUser(AccountUserInfo user) {
		mUser = user;
	}

	public void sign(Request<?> request) {
		mAuthKeyPair.sign(request);
	}

	/**
	 * The layout decodeFromString expects: wps_sid, userid, optional user_info and a nested
	 * authkeypair.
	 */
	public JSONObject toJsonObject() {
		JSONObject object = new JSONObject();
		try {
			object.put("wps_sid", mWpsSid);
			object.put("userid", mUserId);
			if (mUser != null) {
				object.put("user_info", mUser.toJsonObject());
			}
			object.put("authkeypair", mAuthKeyPair.toJsonObject());
		} catch (JSONException e) {
			QingLog.e(e, "can not convert to json object.");
			object = null;
		}
		return object;
	}

}
