/*
 * Builds one GroupUserInfo from the "member" object of an ok result's data through
 * GroupUserInfo.fromJsonOjbect; other results give null.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.GroupUserInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$81 extends ApiResponseExtractor<GroupUserInfo> {
    @Override
    public GroupUserInfo extractFrom(ApiResult res) throws JSONException {
        return res.isOk() ? GroupUserInfo.fromJsonOjbect(res.data.getJSONObject("member")) : null;
    }
}
