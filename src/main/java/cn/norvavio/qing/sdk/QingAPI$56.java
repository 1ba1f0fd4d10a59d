/*
 * Collects FailInfo entries from the optional "faillist" array of the result data.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.FailInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

final class QingAPI$56 extends ApiResponseExtractor<ArrayList<FailInfo>> {
    @Override
    public ArrayList<FailInfo> extractFrom(final ApiResult result) throws JSONException {
        // The status is not consulted; optJSONArray gives null when "faillist" is absent or not an
        // array, and the method then returns null.
        final JSONArray faillist = result.data.optJSONArray("faillist");
        return (faillist != null) ? FailInfo.fromJsonArray(faillist) : null;
    }
}
