/*
 * Converts the "lightlinks" array of an ok result's data into an ArrayList of LightlinkInfo via
 * LightlinkInfo.fromJsonArray; otherwise null, and a missing array throws JSONException.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.LightlinkInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import java.util.ArrayList;

import org.json.JSONException;

final class QingAPI$82 extends ApiResponseExtractor<ArrayList<LightlinkInfo>> {
    @Override
    public ArrayList<LightlinkInfo> extractFrom(ApiResult res) throws JSONException {
        return res.isOk() ? LightlinkInfo.fromJsonArray(res.data.getJSONArray("lightlinks")) : null;
    }
}
