/*
 * Builds a RemarkInfo list from the "remarks" array of an OK reply; any failed reply returns null,
 * so null is the only failure signal callers receive.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.RemarkInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import java.util.ArrayList;

import org.json.JSONException;

final class QingAPI$101 extends ApiResponseExtractor<ArrayList<RemarkInfo>>
{
  @Override
  public ArrayList<RemarkInfo> extractFrom(ApiResult result)
    throws JSONException
  {
    if (result.isOk()) {
      return RemarkInfo.fromJsonArray(result.data.getJSONArray("remarks"));
    }
    return null;
  }
}
