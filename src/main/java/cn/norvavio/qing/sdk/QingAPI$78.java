/*
 * Converts the "files" array of an ok result's data into an ArrayList of FileInfo via
 * FileInfo.fromJsonArray; otherwise null, and a missing array throws JSONException.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.FileInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import java.util.ArrayList;

import org.json.JSONException;

final class QingAPI$78 extends ApiResponseExtractor<ArrayList<FileInfo>> {
    @Override
    public ArrayList<FileInfo> extractFrom(ApiResult res) throws JSONException {
        return res.isOk() ? FileInfo.fromJsonArray(res.data.getJSONArray("files")) : null;
    }
}
