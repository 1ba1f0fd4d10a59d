/*
 * Parses UnivUploadAuthInfo from the "uploadinfo" object of the result data.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.UnivUploadAuthInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$42 extends ApiResponseExtractor<UnivUploadAuthInfo> {
    @Override
    public UnivUploadAuthInfo extractFrom(final ApiResult result) throws JSONException {
        // A "fileNameConflict" status, in any letter case, is parsed exactly like success; every
        // other status returns null.
        return (result.isOk() || "fileNameConflict".equalsIgnoreCase(result.result)) ? UnivUploadAuthInfo.fromJsonObject(result.data.getJSONObject("uploadinfo")) : null;
    }
}
