/*
 * Builds the v3 GroupInfo directly from an OK reply's data object, unlike the extractor that reads
 * a "group" key; other replies give null.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.v3.GroupInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$113 extends ApiResponseExtractor<GroupInfo>
{
  @Override
  public GroupInfo extractFrom(ApiResult result)
    throws JSONException
  {
    if (result.isOk()) {
      return GroupInfo.fromJsonObject(result.data);
    }
    return null;
  }
}
