/*
 * Receives download events, delivered through DownloadManager2's handler; onFail carries the
 * result code.
 */
package cn.norvavio.work.appmarket.store.download;

public interface DownloadListener2 {

    void onStart(DownloadRequest request);

    void onFail(int resultCode, DownloadRequest request);

    void onProgress(int total, int downloaded, DownloadRequest request);

    void onSuccess(DownloadRequest request);

    void onCancel(DownloadRequest request);
}
