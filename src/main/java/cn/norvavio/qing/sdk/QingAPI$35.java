/*
 * Parses FileInfo from the "fileinfo" object when the status is ok or "exist", in any case; other
 * statuses give null without reading data.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.FileInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$35 extends ApiResponseExtractor<FileInfo> {
    @Override
    public FileInfo extractFrom(final ApiResult result) throws JSONException {
        return (result.isOk() || "exist".equalsIgnoreCase(result.result)) ? FileInfo.fromJsonObject(result.data.getJSONObject("fileinfo")) : null;
    }
}
