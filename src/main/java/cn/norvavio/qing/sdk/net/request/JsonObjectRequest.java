/*
 * Base for requests whose body is a JSON object built from key/value calls. Parameters accumulate
 * in one lazily created JSONObject. When no entity has been set on the request, getEntity
 * serialises that object into a StringEntity in the parameter encoding, labelled application/json
 * with that charset.
 */
package cn.norvavio.qing.sdk.net.request;

import cn.norvavio.qing.sdk.net.Request;

import java.io.UnsupportedEncodingException;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonObjectRequest<T> extends Request<T> {

	private static final String PROTOCOL_CHARSET = "utf-8";

	private JSONObject mJsonObject;

	/**
	 * Creates a new request.
	 * 
	 * @param method
	 *            the request method to use
	 * @param url
	 *            URL of the request to make
	 */
	public JsonObjectRequest(int method, String url) {
		super(method, url);
	}

	private HttpEntity getDefaultEntity() {
		String body = getPostParams();
		HttpEntity entity = null;
		if (body != null) {
			String charset = getParamsEncoding();
			try {
				entity = new StringEntity(body, charset);
				((StringEntity) entity).setContentType("application/json; charset=" + charset);
			} catch (UnsupportedCharsetException e) {
				throw new UnsupportedCharsetException(charset);
			}
		}
		return entity;
	}

	public void addPostArrayParam(String key, String[] values) {
		if (mJsonObject == null) {
			// Created on first use, so a request with no added parameters keeps a null object, and
			// getPostParams returns an empty string.
			mJsonObject = new JSONObject();
		}

		JSONArray json;
		try {
			json = new JSONArray();
			for (int i = 0; i < values.length; i++) {
				// Every value must parse as a decimal int, so the array is sent as numbers; for
				// example {"1","2"} becomes [1,2].
				json.put(Integer.parseInt(values[i]));
			}
			mJsonObject.put(key, json);
		} catch (JSONException e) {
			throw new IllegalArgumentException("Bad param, key=" + key + " value=" + values);
		}

	}

	public void addPostParam(String key, Object value) {
		if (mJsonObject == null) {
			mJsonObject = new JSONObject();
		}
		try {
			// put replaces any earlier value under the same key.
			mJsonObject.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException("Bad param, key=" + key + " value=" + value);
		}
	}

	@Override
	public HttpEntity getEntity() {
		HttpEntity entity = super.getEntity();
		// An entity set explicitly takes precedence over the one built from the JSON parameters.
		return entity == null ? getDefaultEntity() : entity;
	}

	protected String getParamsEncoding() {
		return PROTOCOL_CHARSET;
	}

	public String getPostParams() {
		if (mJsonObject != null && mJsonObject.length() > 0) {
			return mJsonObject.toString();
		}
		return "";
	}
}
