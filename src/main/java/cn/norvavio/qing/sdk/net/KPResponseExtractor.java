/*
 * Base for turning a parsed KP result into a typed value: subclasses implement extractFrom, and
 * extract rewraps any JSONException it throws as a QingParseException.
 */
package cn.norvavio.qing.sdk.net;

import cn.norvavio.qing.sdk.exception.QingParseException;

import org.json.JSONException;

public abstract class KPResponseExtractor<T> {
    public T extract(KPResult result) throws QingParseException {
        try {
            return extractFrom(result);
        } catch (JSONException e) {
            throw new QingParseException(e);
        }
    }

    public abstract T extractFrom(KPResult result) throws JSONException;
}
