/*
 * Parses the "group" object of an ok result's data into a GroupInfo through its fromJsonObject
 * factory, or returns null for a result that is not ok.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.GroupInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$73 extends ApiResponseExtractor<GroupInfo> {
    @Override
    public GroupInfo extractFrom(ApiResult res) throws JSONException {
        return res.isOk() ? GroupInfo.fromJsonObject(res.data.getJSONObject("group")) : null;
    }
}
