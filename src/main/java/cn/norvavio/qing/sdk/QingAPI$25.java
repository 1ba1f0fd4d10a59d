/*
 * Parses the "roaminginfo" object nested under an OK reply's data into one RoamingInfo; any non-OK
 * reply returns null without logging.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.RoamingInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$25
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
