/*
 * Holds an id and secret and signs outgoing HTTP requests with them. Both sign methods compute a
 * content MD5, a content type and a GMT date, hash them with the secret, and attach the result as
 * an Authorization header plus SDK, app, device and platform headers. One method writes to a
 * Request and the other copies the entity and URL of a Request onto a JsonPostRequest. The pair
 * also serializes to JSON with the access_id and secret_key keys that the JSON constructor reads
 * back.
 */
package cn.norvavio.qing.sdk.session;

import android.net.Uri;
import android.text.TextUtils;

import cn.norvavio.qing.sdk.QingSdk;
import cn.norvavio.qing.sdk.SdkVersion;
import cn.norvavio.qing.sdk.internal.SdkHelper;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.net.Request;
import cn.norvavio.qing.sdk.util.Util;
import cn.norvavio.work.base.http.JsonPostRequest;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class KeyPair implements Serializable {

	private static final long	serialVersionUID	= 7922441663869535953L;

	private static final String	CHARSET				= "utf-8";
	private static final int	SIGNATURE_VER		= 2;

	public final String			accessId;
	public final String			secretKey;

	public KeyPair(String accessId, String secretKey) {
		this.accessId = accessId;
		this.secretKey = secretKey;
	}

	/**
	 * Uses getString, so a missing access_id or secret_key throws JSONException instead of giving
	 * a default.
	 */
	public KeyPair(JSONObject object) throws JSONException {
		this(object.getString("access_id"), object.getString("secret_key"));
	}

	/**
	 * Signs the body when there is one and the URL otherwise, so bodiless requests still get a
	 * request-specific hash.
	 */
	private String getContentMd5(HttpEntity entity, String url) {
		String md5 = null;
		if (entity != null) {
			if (!entity.isRepeatable()) {
				// The body is read here for hashing, so the entity must be readable more than
				// once.
				throw new RuntimeException("post body must be repeatable.");
			}
			byte[] body = null;
			try {
				body = Util.entityToByteArray(entity);
			} catch (IOException e) {
				throw new RuntimeException("can not convert post entity to byte array");
			}
			if (null != body && body.length > 0) {
				md5 = Util.getMd5(body);
			}
		}
		// A null entity, an empty body or a null byte array all fall back to hashing the path and
		// encoded query; for a URL ending in "/api/x?a=1" the hashed text is "/api/x?a=1".
		if (null == md5) {
			Uri uri = Uri.parse(url);
			String path = uri.getPath();
			String query = uri.getEncodedQuery();
			String pathAndQuery = (query == null) ? path : (path + "?" + query);
			try {
				md5 = Util.getMd5(pathAndQuery.getBytes(CHARSET));
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("get md5 error: unsupported encoding.");
			}
		}
		return md5;
	}

	private String getContentType(HttpEntity entity) {
		String contentType = null;
		if (entity != null) {
			Header header = entity.getContentType();
			if (header != null)
				contentType = header.getValue();
		}
		// Yields an empty string, not null, so the signature hash can always append it.
		return contentType == null ? "" : contentType;
	}

	/**
	 * SHA-1 over secret, content MD5, content type and date in that order with no separators,
	 * hex-encoded; the server must concatenate the same fields the same way to check it.
	 */
	private String getSignatureHash(String contentType, String contentMd5, String date) {
		String r = null;
		// build signature hash
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA1");
			digest.update(secretKey.getBytes(CHARSET));
			digest.update(contentMd5.getBytes(CHARSET));
			digest.update(contentType.getBytes(CHARSET));
			digest.update(date.getBytes(CHARSET));
			byte[] buffer = digest.digest();
			r = Util.byteArrayToHexString(buffer);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("sign error: no such algorithm.");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("sign error: unsupported encoding.");
		}
		return r;
	}

	@Override
	public boolean equals(Object object) {
		boolean result;
		if (this == object) {
			result = true;
		} else if (object == null) {
			result = false;
		} else if (getClass() != object.getClass()) {
			result = false;
		} else {
			// Reached only when both objects have the same concrete class, so an AppKeyPair never
			// equals an AuthKeyPair holding the same strings.
			KeyPair kp = (KeyPair) object;
			if (accessId == null) {
				if (kp.accessId != null)
					return false;
			} else if (!accessId.equals(kp.accessId)) {
				return false;
			}
			if (secretKey == null) {
				result = kp.secretKey == null;
			} else {
				result = secretKey.equals(kp.secretKey);
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		int prime = 31;
		// Same result as 31 * (31 * 1 + h(accessId)) + h(secretKey), with null fields counting as
		// 0; equal pairs give equal hashes.
		int result = prime + ((accessId == null) ? 0 : accessId.hashCode());
		result = prime * result + (secretKey == null ? 0 : secretKey.hashCode());
		return result;
	}

	public void sign(Request<?> request) {
		HttpEntity entity = request.getEntity();
		// get content type
		String contentType = getContentType(entity);
		// get content md5
		String contentMd5 = getContentMd5(entity, request.getUrl());
		// get date.
		String datetime = Util.getGMTDateString(new Date());
		// sign
		String signatureHash = getSignatureHash(contentType, contentMd5, datetime);
		// With accessId "abc" the header reads "WPS-2:abc:" followed by the 40-character hex hash;
		// the secret itself never goes on the wire.
		String wpsAuth = String.format(Locale.US, "WPS-%d:%s:%s", SIGNATURE_VER, accessId, signatureHash);

		if (!TextUtils.isEmpty(contentType)) {
			request.addHeader("Content-Type", contentType);
		}
		// Sent even when the MD5 came from the URL, since the signature covers this exact value.
		request.addHeader("Content-MD5", contentMd5);
		request.addHeader("Date", datetime);
		request.addHeader("Authorization", wpsAuth);

		request.addHeader("X-Sdk-Ver", "Android-" + SdkVersion.get());

		String packageName = QingSdk.getConfig().getAppName();
		String versionCode = QingSdk.getConfig().getAppVersion();
		String channel = QingSdk.getConfig().getAppChannel();

		if (!TextUtils.isEmpty(packageName)) {
			request.addHeader("X-App-Name", packageName);
			// A null config version falls back to QingSdk.getAppVersion(), but an empty one is
			// used as is, giving for example "Android-com.example-".
			request.addHeader("X-Client-Ver", "Android-" + packageName + "-"
					+ (versionCode != null ? versionCode : QingSdk.getAppVersion()));
		}
		if (!TextUtils.isEmpty(versionCode)) {
			request.addHeader("X-App-Version", versionCode);
		}
		if (!TextUtils.isEmpty(channel))
			request.addHeader("X-App-Channel", channel);
		request.addHeader("Device-Id", SdkHelper.getDeviceId());
		request.addHeader("Device-Name", Util.getDeviceName());
		request.addHeader("Device-Type", "android");

		request.addHeader("Accept-Language", SdkHelper.getPlatformLanguage());
		request.addHeader("X-Platform", SdkHelper.getPlatform());
		request.addHeader("X-Platform-Language", SdkHelper.getPlatformLanguage());

	}

	/**
	 * Headers go onto request while the entity and URL come from req, so the two must describe the
	 * same call or the server will reject the signature.
	 */
	public void sign(JsonPostRequest request, Request<?> req) {
		HttpEntity entity = req.getEntity();
		// get content type
		String contentType = getContentType(entity);
		// get content md5
		String contentMd5 = getContentMd5(entity, req.getUrl());
		// get date.
		String datetime = Util.getGMTDateString(new Date());
		// sign
		String signatureHash = getSignatureHash(contentType, contentMd5, datetime);
		String wpsAuth = String.format(Locale.US, "WPS-%d:%s:%s", SIGNATURE_VER, accessId, signatureHash);

		if (!TextUtils.isEmpty(contentType)) {
			request.header("Content-Type", contentType);
		}
		request.header("Content-MD5", contentMd5);
		request.header("Date", datetime);
		request.header("Authorization", wpsAuth);

		request.header("X-Sdk-Ver", "Android-" + SdkVersion.get());

		String packageName = QingSdk.getConfig().getAppName();
		String versionCode = QingSdk.getConfig().getAppVersion();
		String channel = QingSdk.getConfig().getAppChannel();

		if (!TextUtils.isEmpty(packageName)) {
			request.header("X-App-Name", packageName);
			request.header("X-Client-Ver", "Android-" + packageName + "-"
					+ (versionCode != null ? versionCode : QingSdk.getAppVersion()));
		}
		if (!TextUtils.isEmpty(versionCode)) {
			request.header("X-App-Version", versionCode);
		}
		if (!TextUtils.isEmpty(channel))
			request.header("X-App-Channel", channel);
		request.header("Device-Id", SdkHelper.getDeviceId());
		request.header("Device-Name", Util.getDeviceName());
		request.header("Device-Type", "android");

		request.header("Accept-Language", SdkHelper.getPlatformLanguage());
		request.header("X-Platform", SdkHelper.getPlatform());
		request.header("X-Platform-Language", SdkHelper.getPlatformLanguage());

	}

	public JSONObject toJsonObject() {
		JSONObject object = new JSONObject();
		try {
			object.put("access_id", accessId);
			object.put("secret_key", secretKey);
		} catch (JSONException e) {
			QingLog.e(e, "can not convert to json object.");
			// Null signals failure to callers such as Session.toJsonObject.
			object = null;
		}
		return object;
	}

}
