/*
 * Tracks download state per key in a map: markReady inserts a zeroed ready record, startProgress
 * creates or updates a progress record, and finishDownload drops the record once the download
 * succeeds or fails. Keys match by equals and hashCode.
 */
package cn.norvavio.moffice.other.common;

import java.util.HashMap;
import java.util.Map;

public class PushThemeDownloadKeeping {
    private Map<Object, DownloadRecord> records = new HashMap<>();

    public void startProgress(Object obj, int downloaded, int total) {
        // An existing record is updated in place, so a caller already holding it from getRecord
        // sees the new counts; the put is what stores a new record.
        DownloadRecord downloadRecord = this.records.get(obj);
        if (downloadRecord == null) {
            downloadRecord = new DownloadRecord(downloaded, total, DownloadStatus.progress);
        } else {
            downloadRecord.downloaded = downloaded;
            downloadRecord.total = total;
            downloadRecord.status = DownloadStatus.progress;
        }
        this.records.put(obj, downloadRecord);
    }

    public void finishDownload(Object obj, DownloadStatus downloadStatus) {
        // ready and progress leave the record untouched; only the terminal states remove it, after
        // which hasRecord returns false.
        switch (downloadStatus) {
            case success:
            case fail:
                this.records.remove(obj);
                return;
            default:
                return;
        }
    }

    public boolean hasRecord(Object obj) {
        return this.records.containsKey(obj);
    }

    public void markReady(Object obj) {
        // Overwrites any record already kept for the key, resetting its counts to zero.
        this.records.put(obj, new DownloadRecord(0, 0, DownloadStatus.ready));
    }

    public DownloadRecord getRecord(Object obj) {
        return this.records.get(obj);
    }

    public enum DownloadStatus {
        ready,
        progress,
        success,
        fail
    }

    public static class DownloadRecord {
        public int downloaded;
        public int total;
        public DownloadStatus status;

        public DownloadRecord(int downloaded, int total, DownloadStatus downloadStatus) {
            this.downloaded = downloaded;
            this.total = total;
            this.status = downloadStatus;
        }
    }
}
