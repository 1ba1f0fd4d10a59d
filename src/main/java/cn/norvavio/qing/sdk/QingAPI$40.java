/*
 * Reads "opversion" as a long, boxed to Long so a result that is not ok can yield null.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$40 extends ApiResponseExtractor<Long> {
    @Override
    public Long extractFrom(final ApiResult result) throws JSONException {
        return result.isOk() ? result.data.getLong("opversion") : null;
    }
}
