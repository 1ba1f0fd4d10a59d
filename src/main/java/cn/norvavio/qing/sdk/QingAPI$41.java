/*
 * Converts the "roaminginfos" array of an ok result into an ArrayList of RoamingInfo through
 * fromJsonArray; a result that is not ok gives null, not an empty list.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.RoamingInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import java.util.ArrayList;

import org.json.JSONException;

final class QingAPI$41 extends ApiResponseExtractor<ArrayList<RoamingInfo>> {
    @Override
    public ArrayList<RoamingInfo> extractFrom(final ApiResult result) throws JSONException {
        return result.isOk() ? RoamingInfo.fromJsonArray(result.data.getJSONArray("roaminginfos")) : null;
    }
}
