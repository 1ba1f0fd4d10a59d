/*
 * The "cfg" value is JSON stored as a string, so it is parsed again with new JSONObject before the
 * ClientConfig is built; a non-OK reply gives null.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.ClientConfig;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;
import org.json.JSONObject;

final class QingAPI$110 extends ApiResponseExtractor<ClientConfig>
{
  @Override
  public ClientConfig extractFrom(ApiResult result)
    throws JSONException
  {
    if (result.isOk()) {
      return ClientConfig.fromJsonObject(new JSONObject(result.data.getString("cfg")));
    }
    return null;
  }
}
