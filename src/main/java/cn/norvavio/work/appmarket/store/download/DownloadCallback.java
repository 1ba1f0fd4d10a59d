/*
 * Stages of one HttpDownloader transfer: begin, progress, then finish, cancel or fail.
 */
package cn.norvavio.work.appmarket.store.download;

public interface DownloadCallback {

    void onBegin(int total);

    void onProgress(int total, int downleaded);

    void onFinish(String saveTo);

    void onCancel(String saveTo);

    void onFail(String saveTo);
}
