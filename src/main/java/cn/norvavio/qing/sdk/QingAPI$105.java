/*
 * Does the same extraction as the other messages extractor: on an OK reply the "messages" array
 * under data is parsed into a MessageInfo list, otherwise null.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.MessageInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import java.util.ArrayList;

import org.json.JSONException;

final class QingAPI$105 extends ApiResponseExtractor<ArrayList<MessageInfo>>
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
