/*
 * Wraps the "path" array of an ok result in a new FilePath; other statuses give null, and a
 * missing array throws JSONException.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.FilePath;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$62 extends ApiResponseExtractor<FilePath> {
    @Override
    public FilePath extractFrom(final ApiResult result) throws JSONException {
        return result.isOk() ? new FilePath(result.data.getJSONArray("path")) : null;
    }
}
