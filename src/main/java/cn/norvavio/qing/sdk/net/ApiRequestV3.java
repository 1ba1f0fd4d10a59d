/*
 * Request for endpoints whose body is a bare JSON array. The array is wrapped under files and
 * result is set to ok, giving an ApiResult that callers read the same way as other responses.
 */
package cn.norvavio.qing.sdk.net;

import android.util.Log;

import cn.norvavio.qing.sdk.QingSdk;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.exception.QingHttpException;
import cn.norvavio.qing.sdk.exception.QingParseException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.net.entity.TransparentUngzippedEntity;
import cn.norvavio.qing.sdk.util.HttpHeaderParser;
import cn.norvavio.qing.sdk.util.Util;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequestV3 extends ApiRequest {

	public ApiRequestV3(int method, String url) {
		super(method, url);
	}

	@Override
	protected ApiResult parseNetworkResponse(NetworkResponse response) throws QingException, IOException {

		// Replaces the parent's parsing entirely, so no response time is logged for these
		// requests.
		Log.i("qingSDK", "Response  statusCode: " + response.statusCode);
		Log.i("qingSDK", "Response  headers: " + response.headers.toString());

		String jsonString = Util.entityToString(TransparentUngzippedEntity.wrap(response.entity),
                HttpHeaderParser.parseCharset(response.headers, "utf-8"));

        if (QingSdk.getConfig().isDebugMode()) {
            QingLog.d("response body: %s", jsonString);
        }

		// The status code is not checked: any body that parses as an array yields result ok, while
		// anything else, including a JSON object, becomes a QingHttpException.
		JSONObject json = new JSONObject();
		try {
			if (QingSdk.getConfig().isDebugMode()) {
				Log.i("qingSDK", "Response Content："+jsonString);
			}
			// 返回值是一个JSONArray, 包装到files字段中
			json.putOpt("files", new JSONArray(jsonString));
			// 它又没有result, 因此需要把result伪装一下
			json.put("result", "ok");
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
