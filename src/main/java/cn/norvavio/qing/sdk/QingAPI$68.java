/*
 * Reads the "groups" array from the data of an ok result into an ArrayList of GroupInfo; a result
 * that is not ok returns null instead.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.GroupInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import java.util.ArrayList;

import org.json.JSONException;

final class QingAPI$68 extends ApiResponseExtractor<ArrayList<GroupInfo>> {
    @Override
    public ArrayList<GroupInfo> extractFrom(ApiResult res) throws JSONException {
        return res.isOk() ? GroupInfo.fromJsonArray(res.data.getJSONArray("groups")) : null;
    }
}
