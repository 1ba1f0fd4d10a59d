/*
 * Parses UnivDownloadInfo from the "fileinfo" object of an ok result; other statuses give null,
 * and a missing key throws JSONException.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.UnivDownloadInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$45 extends ApiResponseExtractor<UnivDownloadInfo> {
    @Override
    public UnivDownloadInfo extractFrom(final ApiResult result) throws JSONException {
        return result.isOk() ? UnivDownloadInfo.fromJsonObject(result.data.getJSONObject("fileinfo")) : null;
    }
}
