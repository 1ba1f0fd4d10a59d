/*
 * Returns the ResourceInfo parsed from the "resource" object of an ok result; unlike an "exist"
 * check, any other status gives null.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.ResourceInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$49 extends ApiResponseExtractor<ResourceInfo> {
    @Override
    public ResourceInfo extractFrom(final ApiResult result) throws JSONException {
        return result.isOk() ? ResourceInfo.fromJsonObject(result.data.getJSONObject("resource")) : null;
    }
}
