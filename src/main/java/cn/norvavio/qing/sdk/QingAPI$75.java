/*
 * Parses the nested "data" object inside an ok result's data into an UpgradeGroup through its
 * factory; a result that is not ok returns null.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.UpgradeGroup;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$75 extends ApiResponseExtractor<UpgradeGroup> {
    @Override
    public UpgradeGroup extractFrom(ApiResult res) throws JSONException {
        return res.isOk() ? UpgradeGroup.fromJsonObject(res.data.getJSONObject("data")) : null;
    }
}
