/*
 * Pairs an HTTP status code with typed response data and carries no stat field.
 */
package cn.norvavio.qing.sdk.net;

public class QiNiuResponse<T> {
    public final int httpStatus;
    public final T data;

    public QiNiuResponse(int httpStatus, T data) {
        this.httpStatus = httpStatus;
        this.data = data;
    }
}
