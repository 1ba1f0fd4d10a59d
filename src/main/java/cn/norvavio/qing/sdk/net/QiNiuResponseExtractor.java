/*
 * Base for turning a QiNiuResult into a typed value: subclasses implement extractFrom, and extract
 * rewraps its JSONException as a QingParseException.
 */
package cn.norvavio.qing.sdk.net;

import cn.norvavio.qing.sdk.exception.QingParseException;

import org.json.JSONException;

public abstract class QiNiuResponseExtractor<T> {
    public T extract(QiNiuResult result) throws QingParseException {
        try {
            return extractFrom(result);
        } catch (JSONException e) {
            throw new QingParseException(e);
        }
    }

    public abstract T extractFrom(QiNiuResult result) throws JSONException;
}
