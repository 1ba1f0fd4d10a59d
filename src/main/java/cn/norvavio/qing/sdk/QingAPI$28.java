/*
 * Builds a RoamingInfo from the nested "roaminginfo" object when the reply is OK, using the same
 * logic as its siblings; otherwise it returns null.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.RoamingInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$28
  extends ApiResponseExtractor<RoamingInfo>
{
  @Override
  public RoamingInfo extractFrom(ApiResult result)
    throws JSONException
  {
    if (result.isOk()) {
      return RoamingInfo.fromJsonObject(result.data.getJSONObject("roaminginfo"));
    }
    return null;
  }
}
