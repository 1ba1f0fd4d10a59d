/*
 * Parses a ResourceInfo from the "resource" object when the result is ok or its status is "exist"
 * in any letter case; otherwise null.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.ResourceInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$47 extends ApiResponseExtractor<ResourceInfo> {
    @Override
    public ResourceInfo extractFrom(final ApiResult result) throws JSONException {
        return (result.isOk() || "exist".equalsIgnoreCase(result.result)) ? ResourceInfo.fromJsonObject(result.data.getJSONObject("resource")) : null;
    }
}
