/*
 * Converts the "remarks" array of an ok result into an ArrayList of RemarkInfo via fromJsonArray;
 * a result that is not ok returns null.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.RemarkInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import java.util.ArrayList;

import org.json.JSONException;

final class QingAPI$54 extends ApiResponseExtractor<ArrayList<RemarkInfo>> {
    @Override
    public ArrayList<RemarkInfo> extractFrom(final ApiResult result) throws JSONException {
        return result.isOk() ? RemarkInfo.fromJsonArray(result.data.getJSONArray("remarks")) : null;
    }
}
