/*
 * Reads the "thumbnail" string from an OK reply's data and returns it; non-OK replies return null,
 * and a JSON error propagates uncaught.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$29
  extends ApiResponseExtractor<String>
{
  @Override
  public String extractFrom(ApiResult result)
    throws JSONException
  {
    if (result.isOk()) {
      return result.data.getString("thumbnail");
    }
    return null;
  }
}
