/*
 * Returns the constant "ok" for an ok result and null for any other, without parsing the data.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$97 extends ApiResponseExtractor<String> {
    @Override
    public String extractFrom(ApiResult res) throws JSONException {
        return res.isOk() ? "ok" : null;
    }
}
