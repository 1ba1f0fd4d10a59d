/*
 * Converts the "messages" array of an OK reply into a list of MessageInfo objects; a non-OK reply
 * returns null, and JSON errors reach the caller uncaught.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.MessageInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import java.util.ArrayList;

import org.json.JSONException;

final class QingAPI$104 extends ApiResponseExtractor<ArrayList<MessageInfo>>
{
  @Override
  public ArrayList<MessageInfo> extractFrom(ApiResult result)
    throws JSONException
  {
    if (result.isOk()) {
      return MessageInfo.fromJsonArray(result.data.getJSONArray("messages"));
    }
    return null;
  }
}
