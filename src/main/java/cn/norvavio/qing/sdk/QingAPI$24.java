/*
 * Hands the whole data object of an OK reply to RoamingListInfo rather than a nested key, so that
 * class reads its own fields; failures give null.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.RoamingListInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$24
  extends ApiResponseExtractor<RoamingListInfo>
{
  @Override
  public RoamingListInfo extractFrom(ApiResult result)
    throws JSONException
  {
    if (result.isOk()) {
      return RoamingListInfo.fromJsonObject(result.data);
    }
    return null;
  }
}
