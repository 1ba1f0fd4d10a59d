/*
 * Passes an OK ApiResult through unchanged; a failed one has its msg logged under "qingSDK" and
 * becomes null, so callers only ever see successes.
 */
package cn.norvavio.qing.sdk;

import android.util.Log;

import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$12 extends ApiResponseExtractor<ApiResult>
{
  @Override
  public ApiResult extractFrom(ApiResult result)
    throws JSONException
  {
    if (!result.isOk())
    {
      Log.i("qingSDK", result.msg);
      return null;
    }
    return result;
  }
}
