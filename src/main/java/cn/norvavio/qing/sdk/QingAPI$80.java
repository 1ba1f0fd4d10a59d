/*
 * Converts the "members" array of an ok result's data into an ArrayList of GroupUserInfo via
 * GroupUserInfo.fromJsonArray; otherwise null, and a missing array throws JSONException.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.GroupUserInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import java.util.ArrayList;

import org.json.JSONException;

final class QingAPI$80 extends ApiResponseExtractor<ArrayList<GroupUserInfo>> {
    @Override
    public ArrayList<GroupUserInfo> extractFrom(ApiResult res) throws JSONException {
        return res.isOk() ? GroupUserInfo.fromJsonArray(res.data.getJSONArray("members")) : null;
    }
}
