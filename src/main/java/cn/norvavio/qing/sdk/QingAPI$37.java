/*
 * Returns the RoamingInfo parsed from the "roaminginfo" object when the result is ok, otherwise
 * null; a missing object raises JSONException.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.RoamingInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$37 extends ApiResponseExtractor<RoamingInfo> {
    @Override
    public RoamingInfo extractFrom(final ApiResult result) throws JSONException {
        return result.isOk() ? RoamingInfo.fromJsonObject(result.data.getJSONObject("roaminginfo")) : null;
    }
}
