/*
 * Turns the "resources" array of an ok result into an ArrayList of ResourceInfo via fromJsonArray;
 * a result that is not ok returns null.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.ResourceInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import java.util.ArrayList;

import org.json.JSONException;

final class QingAPI$48 extends ApiResponseExtractor<ArrayList<ResourceInfo>> {
    @Override
    public ArrayList<ResourceInfo> extractFrom(final ApiResult result) throws JSONException {
        return result.isOk() ? ResourceInfo.fromJsonArray(result.data.getJSONArray("resources")) : null;
    }
}
