/*
 * ApiResponse whose data is the whole JSON body, with result and msg lifted out of it.
 */
package cn.norvavio.qing.sdk.net;

import cn.norvavio.qing.sdk.QingSdk;
import cn.norvavio.qing.sdk.exception.QingParseException;
import cn.norvavio.qing.sdk.net.ext.IApiResponsePreListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResult extends ApiResponse<JSONObject> {
    public ApiResult(int httpStatus, JSONObject json) throws JSONException {
        // result is required, and getString throws JSONException when it is absent; msg is
        // optional and becomes an empty string when absent.
        super(httpStatus, json.getString("result"), json.optString("msg"), json);
    }

    public <T> ApiResponse<T> extract(ApiResponseExtractor<T> extractor) throws QingParseException {
        // A null extractor gives a response with null data but the same status fields.
        T extractorData = extractor == null ? null : extractor.extract(this);
        ApiResponse<T> ret = new ApiResponse<T>(httpStatus, result, msg, extractorData);
        // When configured, the global pre-listener sees each extracted response before the caller
        // gets it.
        IApiResponsePreListener listener = QingSdk.getConfig().getGlobalApiResponsePreListener();
        if (listener != null)
             listener.onPreApiResponse(ret);
        return ret;
    }
}
