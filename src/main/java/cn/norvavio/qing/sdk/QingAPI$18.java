/*
 * Parses the "files" array of an OK reply's data into a FileInfo list; a failed reply yields null,
 * and JSON parse errors propagate uncaught.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.FileInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import java.util.ArrayList;

import org.json.JSONException;

final class QingAPI$18
  extends ApiResponseExtractor<ArrayList<FileInfo>>
{
  @Override
  public ArrayList<FileInfo> extractFrom(ApiResult result)
    throws JSONException
  {
    if (result.isOk()) {
      return FileInfo.fromJsonArray(result.data.getJSONArray("files"));
    }
    return null;
  }
}
