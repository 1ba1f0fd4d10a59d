/*
 * Downloads a remote file to a local path and resumes after failures. A DownloadStateItem loaded
 * through DownloadStateConfig gives a done flag and the offset reached, and a download that is not
 * done restarts from that offset. A failure saves the new offset as not done before it is
 * rethrown, and success saves it as done. A failed load starts from a fresh item. A failed save is
 * tried once more after deleting the config, and any further failure is only logged.
 */
package cn.norvavio.qing.sdk.transfer;

import cn.norvavio.qing.sdk.ProgressListener;
import cn.norvavio.qing.sdk.QingAPI;
import cn.norvavio.qing.sdk.cloud.file.DownloadStateConfig;
import cn.norvavio.qing.sdk.cloud.file.DownloadStateItem;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.exception.QingLocalIoException;
import cn.norvavio.qing.sdk.log.QingLog;

import java.io.File;

public class TransferOperator {
    /**
     * when downloading a file, we should save config and check file's integrity. the operation will:
     * 1. check the file has been downloaded previously.
     * 2. when network error occur, we should resume.
     *
     * @param localPath
     * @throws QingException
     */
    public static void download(String remotePath, File localPath,
                                ProgressListener listener) throws QingException {
        DownloadStateItem item = readDownloadState(localPath);

        // A file already marked as done is not downloaded again.
        boolean isOK = item.isDownloadOK();

        if (!isOK) {
            FileDownloader fileDownloader = new FileDownloader(QingAPI.getNetworkClient());
            try {
                fileDownloader.download(remotePath, item.getLastOffset(), localPath.getAbsolutePath(),
                        item.getLastOffset(), listener);
            } catch (Throwable t) {
                // The new offset is the saved offset plus the bytes moved in this run. For
                // example, 1000 saved plus 500 moved gives 1500.
                long newOffset = fileDownloader.getLastTransfered() + item.getLastOffset();
                saveDownloadState(localPath, newOffset, isOK);
                throw t;
            }

            long newOffset = fileDownloader.getLastTransfered() + item.getLastOffset();
            saveDownloadState(localPath, newOffset, true);
        }
    }

    private static DownloadStateItem readDownloadState(File localPath) {
        DownloadStateItem item;
        try {
            DownloadStateConfig dc = new DownloadStateConfig(localPath);
            dc.load();
            item = dc.getItem();
        } catch (QingException e) {
            QingLog.d("load dlconfig fail!");
            // A fresh item is used when the config cannot be loaded.
            item = new DownloadStateItem();
        }
        return item;
    }

    private static void resetAndSaveConfig(DownloadStateConfig dc, long newOffset, boolean isOK) {
        try {
            // Deletes the old config so the new item is written from scratch. Any failure is only
            // logged.
            dc.deleteConfig();
            DownloadStateItem ni = new DownloadStateItem(newOffset, isOK);
            dc.setItem(ni);
            dc.save();
        } catch (QingLocalIoException e) {
            QingLog.d("save dlconfig fail!");
        }
    }

    private static void saveDownloadState(File localPath, long newOffset, boolean isOK) {
        DownloadStateConfig dc = null;
        try {
            dc = new DownloadStateConfig(localPath);
            dc.setItem(new DownloadStateItem(newOffset, isOK));
            dc.save();
        } catch (QingException e1) {
            // If the config could not even be created, dc is null and nothing is saved.
            if (null != dc) {
                resetAndSaveConfig(dc, newOffset, isOK);
            }
        }
    }
}
