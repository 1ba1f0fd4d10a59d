/*
 * Returns one of two types, so callers must check which: a RoamingInfo from "roaminginfo" on
 * success, or a FileInfo from "fileinfo" when result is "fileExist".
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.FileInfo;
import cn.norvavio.qing.sdk.data.RoamingInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$22
  extends ApiResponseExtractor<Object>
{
  @Override
  public Object extractFrom(ApiResult result)
    throws JSONException
  {
    if (result.isOk()) {
      return RoamingInfo.fromJsonObject(result.data.getJSONObject("roaminginfo"));
    }
    // This check runs only after isOk fails, so an OK reply never takes the FileInfo branch; other
    // results give null.
    if ("fileExist".equalsIgnoreCase(result.result)) {
      return FileInfo.fromJsonObject(result.data.getJSONObject("fileinfo"));
    }
    return null;
  }
}
