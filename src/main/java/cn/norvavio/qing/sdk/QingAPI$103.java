/*
 * Works the same way as the neighbouring fileinfo extractor: an OK reply's "fileinfo" object
 * becomes a FileInfo, and every other reply becomes null.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.FileInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$103 extends ApiResponseExtractor<FileInfo>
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
