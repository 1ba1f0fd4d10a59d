/*
 * For an ok result, wraps the data's "chkcode" value in a new String; otherwise returns null, and
 * an absent key throws JSONException.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$91 extends ApiResponseExtractor<String> {
    @Override
    public String extractFrom(ApiResult res) throws JSONException {
        return res.isOk() ? new String(res.data.getString("chkcode")) : null;
    }
}
