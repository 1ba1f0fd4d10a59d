/*
 * Converts the "remarks" array of an ok result's data into an ArrayList of RemarkInfo via
 * RemarkInfo.fromJsonArray; otherwise null, and a missing array throws JSONException.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.RemarkInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import java.util.ArrayList;

import org.json.JSONException;

final class QingAPI$99 extends ApiResponseExtractor<ArrayList<RemarkInfo>> {
    @Override
    public ArrayList<RemarkInfo> extractFrom(ApiResult res) throws JSONException {
        return res.isOk() ? RemarkInfo.fromJsonArray(res.data.getJSONArray("remarks")) : null;
    }
}
