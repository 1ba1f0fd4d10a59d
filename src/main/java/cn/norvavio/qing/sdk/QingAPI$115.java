/*
 * Parses the "link" object of an OK reply's data into a GroupJoinInfo; a non-OK reply returns
 * null, and JSON errors reach the caller.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.GroupJoinInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$115 extends ApiResponseExtractor<GroupJoinInfo>
{
  @Override
  public GroupJoinInfo extractFrom(ApiResult result)
    throws JSONException
  {
    if (result.isOk()) {
      return GroupJoinInfo.fromJsonObject(result.data.getJSONObject("link"));
    }
    return null;
  }
}
