package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$116 extends ApiResponseExtractor<String>
{
  final ApiResult result;

  QingAPI$116(ApiResult result) {
    this.result = result;
  }
  
  // Success is judged by the captured result, the id is read from the given one.
  @Override
  public String extractFrom(ApiResult response)
    throws JSONException
  {
    if (this.result.isOk()) {
      // "id" is read as an int and returned as its decimal string, e.g. 42 becomes "42".
      return String.valueOf(response.data.getInt("id"));
    }
    return null;
  }
}
