/*
 * JSON API request that decodes a possibly gzipped body using the charset from the response
 * headers, logs timing and headers, and turns the body into an ApiResult. A JSON object without a
 * result field counts as ok only on HTTP 200. A body that is not a JSON object, or that lacks
 * result on any other status, becomes a QingHttpException carrying the status, body and headers.
 */
package cn.norvavio.qing.sdk.net;

import android.util.Log;

import cn.norvavio.qing.sdk.QingSdk;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.exception.QingHttpException;
import cn.norvavio.qing.sdk.exception.QingParseException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.net.entity.TransparentUngzippedEntity;
import cn.norvavio.qing.sdk.net.request.JsonObjectRequest;
import cn.norvavio.qing.sdk.util.HttpHeaderParser;
import cn.norvavio.qing.sdk.util.Util;

import java.io.IOException;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest extends JsonObjectRequest<ApiResult> {

	/**
	 * Set at construction, so the logged response time also covers any wait before sending and any
	 * retries made inside the client.
	 */
	long mtime = 0;

	public ApiRequest(int method, String url) {
		super(method, url);

		setHeaderCharset("utf-8");
		acceptGzipResponse();

		Log.i("qingSDK", "url:" + url);
		Log.i("qingSDK", "Request Headers: " +  getHeaders().toString());

		mtime = System.currentTimeMillis();
	}

	@Override
	protected ApiResult parseNetworkResponse(NetworkResponse response) throws QingException, IOException {


		long currentTimeMillis = System.currentTimeMillis();
		long time =  currentTimeMillis - mtime;

		Log.i("qingSDK", "Response time: " + time +" Millis");
		
		Log.i("qingSDK", "Response  statusCode: " +  response.statusCode);
		Log.i("qingSDK", "Response  headers: " +  response.headers.toString());

		String jsonString = Util.entityToString(TransparentUngzippedEntity.wrap(response.entity),
                HttpHeaderParser.parseCharset(response.headers, "utf-8"));

        if (QingSdk.getConfig().isDebugMode()) {
            QingLog.d("response body: %s", jsonString);
        }

		JSONObject json;
		try {
			if (QingSdk.getConfig().isDebugMode()) {
				Log.i("qingSDK", "Response Content："+jsonString);
			}
			json = new JSONObject(jsonString);

			try {
				json.getString("result");
			} catch (JSONException e) {
				// 当http状态码是200时，可以把result认为是"ok"
				if (response.statusCode == HttpStatus.SC_OK) {
					json.put("result", "ok");
				}
			}

			// When result is missing on a non-200 response, this getString throws, and the catch
			// below turns that into a QingHttpException.
			if ("InvalidAccessId".equalsIgnoreCase(json.getString("result"))) {
                // An InvalidAccessId result, in any letter case, logs the body even when debug
                // mode is off.
                QingLog.d("response body: %s", jsonString);
			}

			if ("InvalidAccessId".equalsIgnoreCase(json.getString("result"))) {
                QingLog.d("\n-----------INVALID_ACCESSID error----------\n,response body: %s", jsonString);
			}

		} catch (JSONException e) {
			throw new QingHttpException(response.statusCode, jsonString, response.headers);
		}

		try {
			return new ApiResult(response.statusCode, json);
		} catch (JSONException e) {
			throw new QingParseException(e);
		}
	}

}
