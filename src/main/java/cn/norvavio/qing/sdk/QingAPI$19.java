/*
 * Returns the raw result string of an OK reply, so callers get the status text itself; non-OK
 * replies return null.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$19
  extends ApiResponseExtractor<String>
{
  @Override
  public String extractFrom(ApiResult result)
    throws JSONException
  {
    if (result.isOk()) {
      return result.result;
    }
    return null;
  }
}
