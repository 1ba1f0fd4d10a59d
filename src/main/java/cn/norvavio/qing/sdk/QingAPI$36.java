/*
 * Parses S3UploadAuthInfo from the "uptoken" object of an ok result and returns null otherwise; a
 * missing "uptoken" raises JSONException.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.S3UploadAuthInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$36 extends ApiResponseExtractor<S3UploadAuthInfo> {
    @Override
    public S3UploadAuthInfo extractFrom(final ApiResult result) throws JSONException {
        return result.isOk() ? S3UploadAuthInfo.fromJsonObject(result.data.getJSONObject("uptoken")) : null;
    }
}
