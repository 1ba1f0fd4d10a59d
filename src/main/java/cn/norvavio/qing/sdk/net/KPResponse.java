/*
 * Immutable status, stat string and data; isOk treats a stat of "OK" in any letter case as
 * success.
 */
package cn.norvavio.qing.sdk.net;

public class KPResponse<T> {
    public final int httpStatus;
    public final String stat;
    public final T data;

    public KPResponse(int httpStatus, String stat, T data) {
        this.httpStatus = httpStatus;
        this.stat = stat;
        this.data = data;
    }

    public boolean isOk() {
        return "OK".equalsIgnoreCase(stat);
    }
}
