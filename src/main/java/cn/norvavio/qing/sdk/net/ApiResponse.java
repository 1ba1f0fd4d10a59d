/*
 * Immutable API outcome made of the HTTP status, the server's result and msg strings, and typed
 * data; isOk treats a result of "ok" in any letter case as success.
 */
package cn.norvavio.qing.sdk.net;

public class ApiResponse<T> {

    public final int httpStatus;
    public final String result;
    public final String msg;
    public final T data;

    public ApiResponse(int httpStatus, String result, String msg, T data) {
        this.httpStatus = httpStatus;
        this.result = result;
        this.msg = msg;
        this.data = data;
    }

    /**
     * Keeps the status, result and msg of another response while swapping in new data, for example
     * after converting JSON into a model.
     */
    public static <T> ApiResponse<T> copyStatusFrom(ApiResponse<?> other, T data) {
        return new ApiResponse<T>(other.httpStatus, other.result, other.msg, data);
    }

    public boolean isOk() {
        return "ok".equalsIgnoreCase(result);
    }

    @Override
    public String toString() {
        return "ApiResponse{" +
                "msg='" + msg + '\'' +
                ", result='" + result + '\'' +
                ", httpStatus=" + httpStatus +
                '}';
    }
}
