/*
 * Parses the plural "fileinfos" array of an OK reply into a FileInfo list; any other reply yields
 * null, and JSON errors propagate uncaught.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.FileInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import java.util.ArrayList;

import org.json.JSONException;

final class QingAPI$108 extends ApiResponseExtractor<ArrayList<FileInfo>>
{
  @Override
  public ArrayList<FileInfo> extractFrom(ApiResult result)
    throws JSONException
  {
    if (result.isOk()) {
      return FileInfo.fromJsonArray(result.data.getJSONArray("fileinfos"));
    }
    return null;
  }
}
