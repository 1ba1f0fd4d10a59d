/*
 * Parses the "count" object of an ok result's data into a GroupCountInfo through its
 * fromJsonObject factory, returning null when the result is not ok.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.GroupCountInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$69 extends ApiResponseExtractor<GroupCountInfo> {
    @Override
    public GroupCountInfo extractFrom(ApiResult res) throws JSONException {
        return res.isOk() ? GroupCountInfo.fromJsonObject(res.data.getJSONObject("count")) : null;
    }
}
