/*
 * Callback that reports the bytes sent so far against the total for a request.
 */
package cn.norvavio.work.yunsdk.callback;

public interface ProgressListener<T> {
    void onProgress(T request, long currentSize, long totalSize);
}
