/*
 * Parses upload-block info from the whole data object, treating a result of "exist" like an OK
 * reply; any other reply gives null.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.KPUploadBlocksInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$10 extends ApiResponseExtractor<KPUploadBlocksInfo>
{
  @Override
  public KPUploadBlocksInfo extractFrom(ApiResult result)
    throws JSONException
  {
    // The literal is the receiver of equalsIgnoreCase, so a null result field just fails this
    // test.
    if ((result.isOk()) || ("exist".equalsIgnoreCase(result.result))) {
      return KPUploadBlocksInfo.fromJsonObject(result.data);
    }
    return null;
  }
}
