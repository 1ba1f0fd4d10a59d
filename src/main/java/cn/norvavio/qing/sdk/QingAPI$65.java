/*
 * Returns the "msg" string from an ok result's data and null for any other result; an absent key
 * throws JSONException.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$65 extends ApiResponseExtractor<String> {
    @Override
    public String extractFrom(ApiResult res) throws JSONException {
        return res.isOk() ? res.data.getString("msg") : null;
    }
}
