/*
 * Turns the "files" array of an ok result into an ArrayList of FileInfo; any other status returns
 * null, not an empty list.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.FileInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import java.util.ArrayList;

import org.json.JSONException;

final class QingAPI$55 extends ApiResponseExtractor<ArrayList<FileInfo>> {
    @Override
    public ArrayList<FileInfo> extractFrom(final ApiResult result) throws JSONException {
        return result.isOk() ? FileInfo.fromJsonArray(result.data.getJSONArray("files")) : null;
    }
}
