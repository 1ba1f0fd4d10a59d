/*
 * Treats an "exist" result, compared case-insensitively, as success alongside OK and parses the
 * "fileinfo" object; unlike the logging variants, a failed reply returns null silently.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.FileInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$15 extends ApiResponseExtractor<FileInfo>
{
  @Override
  public FileInfo extractFrom(ApiResult result)
    throws JSONException
  {
    if ((result.isOk()) || ("exist".equalsIgnoreCase(result.result))) {
      return FileInfo.fromJsonObject(result.data.getJSONObject("fileinfo"));
    }
    return null;
  }
}
