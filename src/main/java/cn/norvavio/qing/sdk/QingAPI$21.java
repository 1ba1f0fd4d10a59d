/*
 * Builds the data-package GroupInfo from the "group" object of an OK reply, not the v3 type built
 * from the whole data; failures give null.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.GroupInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$21
  extends ApiResponseExtractor<GroupInfo>
{
  @Override
  public GroupInfo extractFrom(ApiResult result)
    throws JSONException
  {
    if (result.isOk()) {
      return GroupInfo.fromJsonObject(result.data.getJSONObject("group"));
    }
    return null;
  }
}
