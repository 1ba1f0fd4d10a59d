/*
 * Builds a GroupJoinInfo from the "link" object of an ok result's data; other results give null,
 * and a missing "link" throws JSONException.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.GroupJoinInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$74 extends ApiResponseExtractor<GroupJoinInfo> {
    @Override
    public GroupJoinInfo extractFrom(ApiResult res) throws JSONException {
        return res.isOk() ? GroupJoinInfo.fromJsonObject(res.data.getJSONObject("link")) : null;
    }
}
