/*
 * Returns the whole data object of an ok result serialized to JSON text by toString, or null
 * otherwise.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$93 extends ApiResponseExtractor<String> {
    @Override
    public String extractFrom(ApiResult res) throws JSONException {
        return res.isOk() ? res.data.toString() : null;
    }
}
