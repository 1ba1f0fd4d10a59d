/*
 * Returns the "thumbnail" string from an ok result's data, or null otherwise; getString throws if
 * the key is missing.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$39 extends ApiResponseExtractor<String> {
    @Override
    public String extractFrom(final ApiResult result) throws JSONException {
        return result.isOk() ? result.data.getString("thumbnail") : null;
    }
}
