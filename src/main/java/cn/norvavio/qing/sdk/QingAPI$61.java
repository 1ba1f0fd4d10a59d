/*
 * Converts the "preversions" array of an ok result into an ArrayList of PreVersionInfo via
 * fromJsonArray; any other status returns null, and a missing array throws JSONException.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.PreVersionInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import java.util.ArrayList;

import org.json.JSONException;

final class QingAPI$61 extends ApiResponseExtractor<ArrayList<PreVersionInfo>> {
    @Override
    public ArrayList<PreVersionInfo> extractFrom(final ApiResult result) throws JSONException {
        return result.isOk() ? PreVersionInfo.fromJsonArray(result.data.getJSONArray("preversions")) : null;
    }
}
