/*
 * Extracts QiNiuUploadAuthInfo from the "uptoken" object of an ok result; any other status yields
 * null, and a missing key throws JSONException.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.QiNiuUploadAuthInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$30 extends ApiResponseExtractor<QiNiuUploadAuthInfo> {
    @Override
    public QiNiuUploadAuthInfo extractFrom(final ApiResult result) throws JSONException {
        return result.isOk() ? QiNiuUploadAuthInfo.fromJsonObject(result.data.getJSONObject("uptoken")) : null;
    }
}
