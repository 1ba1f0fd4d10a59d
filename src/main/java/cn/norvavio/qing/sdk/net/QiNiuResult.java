/*
 * Wraps a JSON response body with its HTTP status and turns it into a typed QiNiuResponse through
 * an extractor; unlike KPResult, it reads no stat field.
 */
package cn.norvavio.qing.sdk.net;

import cn.norvavio.qing.sdk.exception.QingParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class QiNiuResult extends QiNiuResponse<JSONObject> {

    public QiNiuResult(int httpStatus, JSONObject result) throws JSONException {
        super(httpStatus, result);
    }

    public <T> QiNiuResponse<T> extract(QiNiuResponseExtractor<T> extractor) throws QingParseException {
        // A null extractor gives null data with the same status.
        T result = extractor == null ? null : extractor.extract(this);
        return new QiNiuResponse(httpStatus, result);
    }
}
