/*
 * Data a download needs: tracking key, source URL, expected MD5, save path.
 */
package cn.norvavio.work.appmarket.store.download;

public interface DownloadRequest {

    String getKey();

    String getUrl();

    String getMd5();

    String getSavePath();
}
