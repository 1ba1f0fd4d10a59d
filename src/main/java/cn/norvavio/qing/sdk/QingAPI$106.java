/*
 * Yields a DeviceInfo list from an OK reply, but "devs" is read as a JSON object rather than an
 * array, and DeviceInfo.fromJsonObject expands it; failures give null.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.DeviceInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import java.util.ArrayList;

import org.json.JSONException;

final class QingAPI$106 extends ApiResponseExtractor<ArrayList<DeviceInfo>>
{
  @Override
  public ArrayList<DeviceInfo> extractFrom(ApiResult result)
    throws JSONException
  {
    if (result.isOk()) {
      return DeviceInfo.fromJsonObject(result.data.getJSONObject("devs"));
    }
    return null;
  }
}
