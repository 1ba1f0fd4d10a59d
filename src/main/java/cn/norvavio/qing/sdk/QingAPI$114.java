/*
 * Works the same as the other v3 group extractor: the whole data object of an OK reply becomes a
 * GroupInfo, and any failed reply gives null.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.v3.GroupInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$114 extends ApiResponseExtractor<GroupInfo>
{
  @Override
  public GroupInfo extractFrom(ApiResult result)
    throws JSONException
  {
    if (result.isOk()) {
      return GroupInfo.fromJsonObject(result.data);
    }
    return null;
  }
}
