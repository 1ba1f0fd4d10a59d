/*
 * Reads the "remark" object from an OK reply's data into a RemarkInfo; a failed reply yields null,
 * and a JSONException is not caught here.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.RemarkInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$100 extends ApiResponseExtractor<RemarkInfo>
{
  @Override
  public RemarkInfo extractFrom(ApiResult result)
    throws JSONException
  {
    if (result.isOk()) {
      return RemarkInfo.fromJsonObject(result.data.getJSONObject("remark"));
    }
    return null;
  }
}
