/*
 * Reads one RoamingInfo from the "roaminginfo" key of an OK reply's data; failed replies return
 * null, and JSON errors propagate to the caller.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.RoamingInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$27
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
