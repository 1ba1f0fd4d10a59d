/*
 * Parses the "fileinfo" object of an OK reply into a FileInfo; unlike the extractors that also
 * accept "exist", every non-OK result returns null.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.FileInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$102 extends ApiResponseExtractor<FileInfo>
{
  @Override
  public FileInfo extractFrom(ApiResult result)
    throws JSONException
  {
    if (result.isOk()) {
      return FileInfo.fromJsonObject(result.data.getJSONObject("fileinfo"));
    }
    return null;
  }
}
