/*
 * Reads "fileinfo" here as a JSON array, not as an object like the single-file extractors do, and
 * parses it into a FileInfo list; non-OK replies give null.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.FileInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import java.util.ArrayList;

import org.json.JSONException;

final class QingAPI$107 extends ApiResponseExtractor<ArrayList<FileInfo>>
{
  @Override
  public ArrayList<FileInfo> extractFrom(ApiResult result)
    throws JSONException
  {
    if (result.isOk()) {
      return FileInfo.fromJsonArray(result.data.getJSONArray("fileinfo"));
    }
    return null;
  }
}
