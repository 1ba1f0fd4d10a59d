/*
 * Keeps the last known byte counts and status of each download key in memory, so callers can ask
 * how a download stands. DownloadManager2 writes it from its handler: reset when a download
 * starts, updateProgress per chunk, and setStatus on success, fail or cancel. Both update methods
 * create a record when the key has none, so no event is dropped for an unseen key.
 */
package cn.norvavio.work.appmarket.store.download;

import java.util.HashMap;
import java.util.Map;

public class DownloadKeeping {

    private Map<String, DownloadRecord> records = new HashMap<>();

    public enum DownloadStatus {
        ready, progress, success, fail, cancel
    }

    /**
     * Returns null for a key that has never been started, updated or given a status.
     */
    public DownloadRecord getRecord(String key){
        return records.get(key);
    }

    public void updateProgress(String key, int total, int downloaded){
        DownloadRecord record = records.get(key);
        if(record == null){
            // A first event for an unseen key creates the record instead of being lost.
            DownloadRecord newRecord = new DownloadRecord(total, downloaded, DownloadStatus.progress);
            records.put(key, newRecord);
        }else{
            record.total = total;
            record.downloaded = downloaded;
            record.status = DownloadStatus.progress;
        }
    }
    public void setStatus(String key, DownloadStatus status){
        DownloadRecord record = records.get(key);
        if(record == null){
            // A status set for an unseen key starts with zero counts.
            DownloadRecord newRecord = new DownloadRecord(0, 0, status);
            records.put(key, newRecord);
        }else{
            record.status = status;
        }
    }

    /**
     * Replaces any earlier record, so a restarted download shows 0 of 0 and ready, not the old
     * counts.
     */
    public void reset(String key){
        DownloadRecord newRecord = new DownloadRecord(0, 0, DownloadStatus.ready);
        records.put(key, newRecord);
    }

    /**
     * The fields are public and updated in place, so a record obtained earlier reflects later
     * progress until reset swaps in a new object.
     */
    public class DownloadRecord{
        public DownloadRecord(int total, int downloaded, DownloadStatus status){
            this.total = total;
            this.downloaded = downloaded;
            this.status = status;
        }
        public int total;
        public int downloaded;
        public DownloadStatus status;
    }


}
