/*
 * Accepts an ok result and the codes lightLinkExist or lightlinkChkcodeWrong, in any case, and
 * yields a LightlinkInfo; other results leave li null.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.LightlinkInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;
import org.json.JSONObject;

final class QingAPI$87 extends ApiResponseExtractor<LightlinkInfo> {
    @Override
    public LightlinkInfo extractFrom(ApiResult res) throws JSONException {
        LightlinkInfo li = null;
        if (res.isOk()
                || "lightLinkExist".equalsIgnoreCase(res.result)
                || "lightlinkChkcodeWrong".equalsIgnoreCase(res.result)) {
            JSONObject dataObject = res.data.optJSONObject("lightlink");
            // Without a "lightlink" object, only the "fname" string is kept, in a LightlinkInfo
            // whose long slot is -1L and other fields null; getString throws JSONException if
            // "fname" is absent.
            if (dataObject != null)
                li = LightlinkInfo.fromJsonObject(dataObject);
            else
                li = new LightlinkInfo(null, null, null, null, null, null,
                        null, null, null, res.data.getString("fname"), null,
                        null, null, null, null, -1L, null);
        }
        return li;
    }
}
