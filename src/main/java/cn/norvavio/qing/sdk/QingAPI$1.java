/*
 * Turns an API reply into a list of users: when the reply is OK, the "users" array under data is
 * parsed with QingUserInfo.fromJsonArray, and any other reply gives null.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.QingUserInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import java.util.ArrayList;

import org.json.JSONException;

final class QingAPI$1 extends ApiResponseExtractor<ArrayList<QingUserInfo>>
{
  @Override
  public ArrayList<QingUserInfo> extractFrom(ApiResult result)
    throws JSONException
  {
    if (result.isOk()) {
      return QingUserInfo.fromJsonArray(result.data.getJSONArray("users"));
    }
    return null;
  }
}
