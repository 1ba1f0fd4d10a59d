/*
 * Returns the LightlinkInfo under "lightlink" both for an ok result and for a result code of
 * lightLinkExist in any letter case; other results give null.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.LightlinkInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$85 extends ApiResponseExtractor<LightlinkInfo> {
    @Override
    public LightlinkInfo extractFrom(ApiResult res) throws JSONException {
        // The literal is the receiver of equalsIgnoreCase, so a null result code simply fails the
        // test rather than throwing.
        if (res.isOk()
                || "lightLinkExist".equalsIgnoreCase(res.result))
            return LightlinkInfo.fromJsonObject(res.data.getJSONObject("lightlink"));
        else
            return null;
    }
}
