/*
 * Parses the "user" object under an OK reply's data into a single QingUserInfo; a failed reply
 * gives null instead of throwing.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.QingUserInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$2 extends ApiResponseExtractor<QingUserInfo>
{
  @Override
  public QingUserInfo extractFrom(ApiResult result)
    throws JSONException
  {
    if (result.isOk()) {
      return QingUserInfo.fromJsonObject(result.data.getJSONObject("user"));
    }
    return null;
  }
}
