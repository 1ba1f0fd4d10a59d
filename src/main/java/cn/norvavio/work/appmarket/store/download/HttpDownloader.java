/*
 * Streams one HTTP GET into a file in 1 KB chunks and reports each stage to its DownloadCallback.
 * download blocks the calling thread until the transfer ends; stop sets a flag that the read loop
 * checks after each chunk. Each call resets the flag and the byte count, so one instance can be
 * reused, and the outcome is given both by the return value and by the callback.
 */
package cn.norvavio.work.appmarket.store.download;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader {

    private DownloadCallback callback;
    /**
     * Checked only after a read returns, so a read that blocks delays the cancel until data or an
     * error arrives.
     */
    private boolean stopped;
    private int downloadedBytes = 0;

    public HttpDownloader(DownloadCallback callback) {
        this.callback = callback;
    }

    private void closeQuietly(RandomAccessFile file) {
        if (file != null) {
            try {
                // sync pushes the written bytes to the storage device before the file is closed;
                // an IOException from either step is ignored.
                file.getFD().sync();
                file.close();
            } catch (IOException ioe) {
                // Ignore
            }
        }
    }

    public void stop() {
        stopped = true;
    }

    public boolean download(String url, String saveTo) {
        // An empty URL, for example from a StoreData with no session, fails without connecting;
        // onFail receives the path, which may itself be empty.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(saveTo)) {
            if (callback != null) {
                callback.onFail(saveTo);
            }
            return false;
        }

        // Reset per call so a stop from an earlier transfer does not cancel this one, and progress
        // counts from zero.
        stopped = false;
        downloadedBytes = 0;

        HttpURLConnection httpconn = null;
        InputStream inputStream = null;
        RandomAccessFile raf = null;

        try {
            httpconn = (HttpURLConnection) new URL(url).openConnection();
            // Asking for identity encoding keeps the content length equal to the bytes written;
            // getContentLength gives -1 when the server sends no length, and that value is passed
            // on as the total.
            httpconn.setRequestProperty("Accept-Encoding", "identity");

            int total = httpconn.getContentLength();

            if (callback != null) {
                callback.onBegin(total);
            }

            // HttpURLConnection throws here for HTTP error responses, which ends up in onFail.
            inputStream = httpconn.getInputStream();
            File saveFile = new File(saveTo);
            // The old file is deleted only after the response stream is open, so a failed
            // connection leaves an earlier file in place.
            if (saveFile.exists()) {
                saveFile.delete();
            }
            raf = new RandomAccessFile(saveFile, "rw");
            raf.seek(0);

            byte[] buffer = new byte[1024];
            int numRead;
            while ((numRead = inputStream.read(buffer, 0, buffer.length)) > 0) {
               // The chunk just read is discarded; the file keeps only the bytes written before
               // the stop.
               if(stopped){
                   // 下载取消
                   if (callback != null) {
                       callback.onCancel(saveTo);
                   }
                   return false;
               }

                // For a 3000-byte file, reads of 1024, 1024 and 952 bytes report progress of 1024,
                // 2048 and 3000.
                downloadedBytes += numRead;
                raf.write(buffer, 0, numRead);

                if (callback != null) {
                    callback.onProgress(total, downloadedBytes);
                }
            }
            // 当从状态已改写结束，写文件成功
            saveFile.setReadable(true, false);
            saveFile.setWritable(true, true);
            saveFile.setExecutable(false, false);

            if (callback != null) {
                callback.onFinish(saveTo);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFail(saveTo);
            }
        } finally {
            // The stream, connection and file are closed on every path, including the early return
            // on cancel.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (httpconn != null) {
                httpconn.disconnect();
            }
            closeQuietly(raf);
        }

        return false;
    }

}
