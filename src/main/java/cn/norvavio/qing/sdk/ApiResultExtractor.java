package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.net.ApiResponse;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

/**
 * QingAPI's extractors: post builds the whole typed response (status copied from the reply),
 * and ApiResult.extract keeps its data.
 */
public abstract class ApiResultExtractor<T> extends ApiResponseExtractor<T> {

    @Override
    public T extractFrom(ApiResult result) throws JSONException {
        return post(result).data;
    }

    public abstract ApiResponse<T> post(ApiResult result) throws JSONException;
}
