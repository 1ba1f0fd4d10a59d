/*
 * Abort handle given to a Request so that a running call can be cancelled.
 */
package cn.norvavio.qing.sdk.net;

public interface IHttpRequestController {
    void abort();
}
