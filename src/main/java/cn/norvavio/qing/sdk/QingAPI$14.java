/*
 * Uses the same logic as the other logging fileinfo extractor: OK or "exist" replies yield the
 * parsed "fileinfo" object, and any other reply logs its msg under "qingSDK" and yields null.
 */
package cn.norvavio.qing.sdk;

import android.util.Log;

import cn.norvavio.qing.sdk.data.FileInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$14 extends ApiResponseExtractor<FileInfo>
{
  @Override
  public FileInfo extractFrom(ApiResult result)
    throws JSONException
  {
    if ((result.isOk()) || ("exist".equalsIgnoreCase(result.result))) {
      return FileInfo.fromJsonObject(result.data.getJSONObject("fileinfo"));
    }
    Log.i("qingSDK", result.msg);
    return null;
  }
}
