/*
 * Builds QrLoginInfo from the whole data object of an ok result, and returns null for every other
 * status.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.QrLoginInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$5 extends ApiResponseExtractor<QrLoginInfo> {
    @Override
    public QrLoginInfo extractFrom(final ApiResult result) throws JSONException {
        return result.isOk() ? QrLoginInfo.fromJsonObject(result.data) : null;
    }
}
