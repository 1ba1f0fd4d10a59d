/*
 * Parses the "fileinfo" object of an ok result's data into a KPDownloadBlocksInfo through its
 * fromJsonObject factory; a result that is not ok returns null instead.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.KPDownloadBlocksInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$8 extends ApiResponseExtractor<KPDownloadBlocksInfo> {
    @Override
    public KPDownloadBlocksInfo extractFrom(ApiResult res) throws JSONException {
        return res.isOk() ? KPDownloadBlocksInfo.fromJsonObject(res.data.getJSONObject("fileinfo")) : null;
    }
}
