/*
 * Returns a FileInfo parsed from "fileinfo" for an ok result or an "exist" status, compared
 * ignoring case, and null for anything else.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.FileInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$34 extends ApiResponseExtractor<FileInfo> {
    @Override
    public FileInfo extractFrom(final ApiResult result) throws JSONException {
        return (result.isOk() || "exist".equalsIgnoreCase(result.result)) ? FileInfo.fromJsonObject(result.data.getJSONObject("fileinfo")) : null;
    }
}
