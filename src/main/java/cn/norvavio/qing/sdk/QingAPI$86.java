/*
 * Reads a LightlinkInfo from a result that is ok, or whose result code is lightLinkExist or
 * lightlinkChkcodeWrong ignoring case; every other result returns null.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.LightlinkInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;
import org.json.JSONObject;

final class QingAPI$86 extends ApiResponseExtractor<LightlinkInfo> {
    @Override
    public LightlinkInfo extractFrom(ApiResult res) throws JSONException {
        LightlinkInfo li = null;
        if (res.isOk()
                || "lightLinkExist".equalsIgnoreCase(res.result)
                || "lightlinkChkcodeWrong".equalsIgnoreCase(res.result)) {
            JSONObject dataObject = res.data.optJSONObject("lightlink");
            // optJSONObject returns null for an absent "lightlink", so a placeholder is built
            // holding only "fname", -1L and nulls; a missing "fname" throws JSONException.
            if (dataObject != null)
                li = LightlinkInfo.fromJsonObject(dataObject);
            else
                li = new LightlinkInfo(null, null, null, null, null, null,
                        null, null, null,
                        res.data.getString("fname"), null,
                        null, null, null, null, -1L, null);
        }
        return li;
    }
}
