/*
 * Builds KPUploadBlocksInfo from the whole data object rather than a nested key.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.KPUploadBlocksInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$31 extends ApiResponseExtractor<KPUploadBlocksInfo> {
    @Override
    public KPUploadBlocksInfo extractFrom(final ApiResult result) throws JSONException {
        // An "exist" status, matched ignoring case, is parsed like success; a null result string
        // fails the match and gives null.
        return (result.isOk() || "exist".equalsIgnoreCase(result.result)) ? KPUploadBlocksInfo.fromJsonObject(result.data) : null;
    }
}
