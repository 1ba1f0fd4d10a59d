/*
 * Wraps an org.json JSONObject as a string-keyed parameter map whose getters and setters never
 * throw JSONException. Getters use the opt lookups, so a missing or mistyped key gives a default
 * (false, NaN, 0, empty string, or null for a nested object). Each put overload swallows the
 * exception, and toJson serializes the whole tree.
 */
package cn.norvavio.qing.sdk.param;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONParam {

	private JSONObject	mData;

	public JSONParam() {
		mData = new JSONObject();
	}

	public JSONParam(String json) throws JSONException {
		mData = new JSONObject(json);
	}

	private JSONParam(JSONObject object) {
		if (object == null)
			throw new IllegalArgumentException("object can not be null");
		mData = object;
	}

	/**
	 * Returns null instead of throwing when the text is not a valid JSON object, so callers must
	 * null-check.
	 */
	public static JSONParam fromJson(String json) {
		JSONParam object = null;
		try {
			object = new JSONParam(json);
		} catch (JSONException e) {
		}
		return object;
	}

	private JSONObject getData() {
		return mData;
	}

	public boolean getBoolean(String key) {
		return mData.optBoolean(key);
	}

	public double getDouble(String key) {
		return mData.optDouble(key);
	}

	public int getInt(String key) {
		return mData.optInt(key);
	}

	public JSONParam getJSONParam(String key) {
		JSONObject object = mData.optJSONObject(key);
		// The wrapper holds the same child JSONObject, so puts on it also change this parent.
		return object != null ? new JSONParam(object) : null;
	}

	public long getLong(String key) {
		return mData.optLong(key);
	}

	public String getString(String key) {
		return mData.optString(key);
	}

	public void put(String key, double value) {
		try {
			mData.put(key, value);
		} catch (JSONException e) {
		}
	}

	public void put(String key, int value) {
		try {
			mData.put(key, value);
		} catch (JSONException e) {
		}
	}

	public void put(String key, long value) {
		try {
			mData.put(key, value);
		} catch (JSONException e) {
		}
	}

	public void put(String key, JSONParam params) {
		try {
			// Stores the wrapped JSONObject itself, so later changes to params show up here; a
			// null params passes null to put, which removes the key.
			mData.put(key, params != null ? params.getData() : null);
		} catch (JSONException e) {
		}
	}

	public void put(String key, String value) {
		try {
			mData.put(key, value);
		} catch (JSONException e) {
		}
	}

	public void put(String key, boolean value) {
		try {
			mData.put(key, value);
		} catch (JSONException e) {
		}
	}

	public String toJson() {
		return mData.toString();
	}

}
