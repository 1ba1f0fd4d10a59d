/*
 * Reads a FileInfo from "fileinfo" when the result is ok or reports "exist" in any letter case;
 * every other status returns null.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.FileInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$32 extends ApiResponseExtractor<FileInfo> {
    @Override
    public FileInfo extractFrom(final ApiResult result) throws JSONException {
        return (result.isOk() || "exist".equalsIgnoreCase(result.result)) ? FileInfo.fromJsonObject(result.data.getJSONObject("fileinfo")) : null;
    }
}
