/*
 * Converts the "creationinfos" array of an ok result's data into an ArrayList of GroupTypeInfo via
 * GroupTypeInfo.fromJsonArray; a result that is not ok gives null, and an absent array throws
 * JSONException.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.GroupTypeInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import java.util.ArrayList;

import org.json.JSONException;

final class QingAPI$76 extends ApiResponseExtractor<ArrayList<GroupTypeInfo>> {
    @Override
    public ArrayList<GroupTypeInfo> extractFrom(ApiResult res) throws JSONException {
        return res.isOk() ? GroupTypeInfo.fromJsonArray(res.data.getJSONArray("creationinfos")) : null;
    }
}
