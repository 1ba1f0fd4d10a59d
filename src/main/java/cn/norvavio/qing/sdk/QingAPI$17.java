/*
 * Returns "newfilename" from the JSON object captured at construction when the KP reply is OK; the
 * reply itself is only checked for success, never read for data.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.net.KPResponseExtractor;
import cn.norvavio.qing.sdk.net.KPResult;

import org.json.JSONException;
import org.json.JSONObject;

final class QingAPI$17
  extends KPResponseExtractor<String>
{
  final JSONObject obj;

  QingAPI$17(JSONObject obj) {
    this.obj = obj;
  }
  
  @Override
  public String extractFrom(KPResult result)
    throws JSONException
  {
    if (result.isOk()) {
      return this.obj.optString("newfilename");
    }
    return null;
  }
}
