/*
 * Parses the "fileinfo" object of an ok result's data into a KPDownloadInfo through its
 * fromJsonObject factory; a result that is not ok gives null.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.KPDownloadInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$88 extends ApiResponseExtractor<KPDownloadInfo> {
    @Override
    public KPDownloadInfo extractFrom(ApiResult res) throws JSONException {
        return res.isOk() ? KPDownloadInfo.fromJsonObject(res.data.getJSONObject("fileinfo")) : null;
    }
}
