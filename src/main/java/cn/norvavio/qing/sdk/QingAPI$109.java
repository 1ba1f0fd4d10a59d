/*
 * Maps the "roaminginfos" array under an OK reply's data to a RoamingInfo list; on failure null is
 * returned, leaving callers to treat null as the error.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.RoamingInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import java.util.ArrayList;

import org.json.JSONException;

final class QingAPI$109 extends ApiResponseExtractor<ArrayList<RoamingInfo>>
{
  @Override
  public ArrayList<RoamingInfo> extractFrom(ApiResult result)
    throws JSONException
  {
    if (result.isOk()) {
      return RoamingInfo.fromJsonArray(result.data.getJSONArray("roaminginfos"));
    }
    return null;
  }
}
