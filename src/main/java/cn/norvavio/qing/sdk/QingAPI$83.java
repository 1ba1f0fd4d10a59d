/*
 * Parses the "lightlink" object of an ok result's data into a LightlinkInfo through its
 * fromJsonObject factory, returning null when the result is not ok.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.LightlinkInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$83 extends ApiResponseExtractor<LightlinkInfo> {
    @Override
    public LightlinkInfo extractFrom(ApiResult res) throws JSONException {
        return res.isOk() ? LightlinkInfo.fromJsonObject(res.data.getJSONObject("lightlink")) : null;
    }
}
