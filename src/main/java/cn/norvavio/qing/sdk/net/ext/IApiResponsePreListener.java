/*
 * A single-method callback that is handed an ApiResponse of any type parameter.
 */
package cn.norvavio.qing.sdk.net.ext;

import cn.norvavio.qing.sdk.net.ApiResponse;

public interface IApiResponsePreListener {
    void onPreApiResponse(ApiResponse<?> response);
}
