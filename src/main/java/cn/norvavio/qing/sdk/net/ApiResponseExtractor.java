/*
 * Converts an ApiResult into typed data. extract wraps any JSONException from the subclass's
 * extractFrom in a QingParseException, while other exceptions pass through.
 */
package cn.norvavio.qing.sdk.net;

import cn.norvavio.qing.sdk.exception.QingParseException;

import org.json.JSONException;

public abstract class ApiResponseExtractor<T> {

    public T extract(ApiResult result) throws QingParseException {
        try {
            return extractFrom(result);
        } catch (JSONException e) {
            throw new QingParseException(e);
        }
    }

    public abstract T extractFrom(ApiResult json) throws JSONException;
}
