/*
 * Returns UnivDownloadInfo built from "fileinfo" when the result is ok, or null for any other
 * status, without reading the data.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.UnivDownloadInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$46 extends ApiResponseExtractor<UnivDownloadInfo> {
    @Override
    public UnivDownloadInfo extractFrom(final ApiResult result) throws JSONException {
        return result.isOk() ? UnivDownloadInfo.fromJsonObject(result.data.getJSONObject("fileinfo")) : null;
    }
}
