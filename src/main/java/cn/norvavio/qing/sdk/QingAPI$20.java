/*
 * Works the same as the other result-string extractor: an OK reply returns its result field as is,
 * and any other reply returns null.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$20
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
