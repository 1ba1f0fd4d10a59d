/*
 * Works the same as the other Statusinfo extractor: the entire data object of an OK reply becomes
 * a Statusinfo, and any failed reply gives null.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.events.Statusinfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$112 extends ApiResponseExtractor<Statusinfo>
{
  @Override
  public Statusinfo extractFrom(ApiResult result)
    throws JSONException
  {
    if (result.isOk()) {
      return Statusinfo.fromJsonObject(result.data);
    }
    return null;
  }
}
