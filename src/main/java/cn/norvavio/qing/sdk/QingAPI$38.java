/*
 * Parses S3DownloadInfo from the "fileinfo" object of an ok result, returning null for any status
 * that is not ok.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.S3DownloadInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$38 extends ApiResponseExtractor<S3DownloadInfo> {
    @Override
    public S3DownloadInfo extractFrom(final ApiResult result) throws JSONException {
        return result.isOk() ? S3DownloadInfo.fromJsonObject(result.data.getJSONObject("fileinfo")) : null;
    }
}
