/*
 * Reads FileInfo from "fileinfo" when the result is ok; every other status, "exist" included,
 * yields null.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.FileInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$53 extends ApiResponseExtractor<FileInfo> {
    @Override
    public FileInfo extractFrom(final ApiResult result) throws JSONException {
        return result.isOk() ? FileInfo.fromJsonObject(result.data.getJSONObject("fileinfo")) : null;
    }
}
