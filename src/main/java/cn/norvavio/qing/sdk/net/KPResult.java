/*
 * Wraps a JSON response body with its HTTP status and the value of its "stat" field, and turns it
 * into a typed KPResponse through an extractor.
 */
package cn.norvavio.qing.sdk.net;

import cn.norvavio.qing.sdk.exception.QingParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class KPResult extends KPResponse<JSONObject> {

    public KPResult(int httpStatus, JSONObject result) throws JSONException {
        super(httpStatus, result.getString("stat"), result);
    }

    public <T> KPResponse<T> extract(KPResponseExtractor<T> extractor) throws QingParseException {
        // A null extractor gives a response with the same status and stat but null data.
        T result = extractor == null ? null : extractor.extract(this);
        return new KPResponse<>(httpStatus, stat, result);
    }
}
