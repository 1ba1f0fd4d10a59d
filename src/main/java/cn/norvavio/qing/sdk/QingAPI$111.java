/*
 * Builds a Statusinfo from the whole data object of an OK reply rather than from a nested key; a
 * non-OK reply returns null.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.events.Statusinfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$111 extends ApiResponseExtractor<Statusinfo>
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
