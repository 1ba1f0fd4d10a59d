/*
 * Maps an API result to a QingUserInfo parsed from its nested "user" object, returning null
 * whenever the result is not ok.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.QingUserInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$3 extends ApiResponseExtractor<QingUserInfo> {
    @Override
    public QingUserInfo extractFrom(final ApiResult result) throws JSONException {
        return result.isOk() ? QingUserInfo.fromJsonObject(result.data.getJSONObject("user")) : null;
    }
}
