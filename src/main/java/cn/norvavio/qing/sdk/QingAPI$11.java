/*
 * Extracts the upload URL from an OK reply, picking the JSON path by deployment mode; a failed
 * reply logs its msg under "qingSDK" and returns null.
 */
package cn.norvavio.qing.sdk;

import android.util.Log;

import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;
import cn.norvavio.qing.sdk.util.QingAppConst;

import org.json.JSONException;

final class QingAPI$11 extends ApiResponseExtractor<String>
{
  @Override
  public String extractFrom(ApiResult result)
    throws JSONException
  {
    if (result.isOk())
    {
      // In privatised mode the URL sits inside the nested "put_auth" object, not directly under
      // data.
      if (QingAppConst.isPrivatisation()) {
        return result.data.getJSONObject("put_auth").getString("upload_url");
      }
      return result.data.getString("upload_url");
    }
    Log.i("qingSDK", result.msg);
    return null;
  }
}
