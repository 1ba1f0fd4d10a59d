/*
 * Moves a finished temp file into the SDK's file cache for an existing local file, then queues the
 * follow-up sync. onExecute runs copyFile, which finds the cache entry in two lookups: local id to
 * guid through the current-file record, then guid to cache item through the file-cache record. It
 * places the temp file at that cache path by rename or copy while reporting progress, then copies
 * an optional thumbnail and refreshes the cache item's times. Finally it may record a local
 * roaming entry and adds a SyncSaveFileTask to the same task queue.
 */
package cn.norvavio.qing.sdk.cloud.task.tasks;

import cn.norvavio.qing.sdk.ProgressListener;
import cn.norvavio.qing.sdk.QingSdk;
import cn.norvavio.qing.sdk.cloud.FileHelper;
import cn.norvavio.qing.sdk.cloud.RoamingAPI;
import cn.norvavio.qing.sdk.cloud.dao.CurrentFileCacheDao;
import cn.norvavio.qing.sdk.cloud.dao.FileCacheDao;
import cn.norvavio.qing.sdk.cloud.entry.CurrentFileCacheItem;
import cn.norvavio.qing.sdk.cloud.entry.FileCacheItem;
import cn.norvavio.qing.sdk.cloud.file.FileCache;
import cn.norvavio.qing.sdk.cloud.task.FileTask;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.exception.QingCancelException;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.exception.QingLocalIoException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.session.Session;

import java.io.File;
import java.io.IOException;

public class SaveFileTask extends FileTask {
    private String mTempFilePath;
    private String mThumbnailPath;
    private String mAppType;
    /**
     * When true the temp file is consumed, either renamed into the cache or deleted after a
     * successful copy.
     */
    private boolean mDeleteTemp;

    public SaveFileTask(String fid, String tempFilePath, String thumbnailPath, String appType, boolean deleteTemp) {
        setFid(fid);
        mTempFilePath = tempFilePath;
        mThumbnailPath = thumbnailPath;
        mAppType = appType;
        mDeleteTemp = deleteTemp;
    }

    @Override
    public int getFileTaskType() {
        return TaskDef.UP;
    }

    @Override
    protected int getExecuteType() {
        return TaskDef.EXECUTE_TRANSFER;
    }

    /**
     * A missing temp file throws, but a null result from either database lookup returns quietly,
     * with no error and no sync queued.
     */
    private void copyFile(String clientId, Session session, String localId) throws QingException {
        boolean needCopyFile = true;

        File tempFile = new File(mTempFilePath);
        if (!tempFile.exists()) {
            QingLog.e("temp file = %s not exists", tempFile.getAbsolutePath());
            throw new QingLocalIoException("original file does not exist.");
        }

        CurrentFileCacheItem curItem = CurrentFileCacheDao.getItem(clientId, session, getLocalId());
        if (curItem == null) {
            QingLog.e("fail to save file by curItem == null");
            return;
        }

        FileCacheItem cacheItem = FileCacheDao.getItemByGuid(clientId, session, curItem.getGuid());
        if (cacheItem == null) {
            QingLog.e("fail to save file by cacheItem == null");
            return;
        }

        File cacheFile = FileCache.getFile(clientId, session, cacheItem);
        // Rename is tried first because it moves no bytes, so progress jumps from 0 to the full
        // length, e.g. 0/4096 then 4096/4096. If rename returns false, for example across file
        // systems, the copy path below runs instead.
        if (mDeleteTemp) {
            long fileLen = tempFile.length();
            progress(0, fileLen);
            if (tempFile.renameTo(cacheFile)) {
                progress(fileLen, fileLen);
                needCopyFile = false;
            }
        }
        if (needCopyFile) {
            try {
                FileHelper.copyFile(tempFile, cacheFile, new ProgressListener() {
                    @Override
                    public boolean onProgress(long bytesRead, long totalBytes) {
                        progress(bytesRead, totalBytes);
                        // Returning false once the task is cancelled tells the copy to stop; the
                        // resulting QingCancelException is caught below.
                        return !SaveFileTask.this.isCancelled();
                    }
                });
            } catch (IOException e) {
                // On an IO failure or a cancel, the whole parent directory of the cache file is
                // emptied so no partial file is left in the cache, and the error is rethrown.
                FileHelper.delAllFiles(cacheFile.getParentFile());
                QingLog.e("fail copy file.");
                throw new QingLocalIoException(e);
            } catch (QingCancelException e) {
                FileHelper.delAllFiles(cacheFile.getParentFile());
                QingLog.e("fail copy file.");
                throw e;
            }

            if (mDeleteTemp) {
                FileHelper.deleteFile(tempFile);
            }
        }

        // A null thumbnail path or a missing thumbnail file is skipped. Only a failed copy aborts,
        // and by then the main file is already in the cache.
        if (mThumbnailPath != null) {
            File thumbnailFile = new File(mThumbnailPath);
            if (thumbnailFile.exists()) {
                File destFile = FileCache.getThumnailFile(clientId, session, getLocalId());
                try {
                    FileHelper.copyFile(thumbnailFile, destFile);
                } catch (IOException e) {
                    QingLog.e("thumbnail file copy fail!");
                    throw new QingLocalIoException("thumbnail file copy fail!");
                }
            }
        }

        // add or update item to fileCache db
        cacheItem.setAccess(System.currentTimeMillis());
        // The mtime is read from the file now in the cache, after the rename or copy.
        cacheItem.setMtime(cacheFile.lastModified());
        FileCacheDao.saveOrUpdateItem(clientId, session, cacheItem);

        // A roaming record is created only when roaming is enabled for this user; "toupload" marks
        // it pending and carries the cache file's size.
        boolean isRoamingEnabled = QingSdk.getConfig().isRoamingEnabled(session.getUserId());
        if (isRoamingEnabled) {
            RoamingAPI.createLocalRoamingRecord(clientId, session, localId, mAppType, "toupload", cacheFile.length());
        }

        // Queued last, so the sync task is added only after the file and its database entry are in
        // place.
        SyncSaveFileTask syncTask = new SyncSaveFileTask(localId, mThumbnailPath, mAppType);
        getTaskQueue().add(syncTask);
    }

    @Override
    protected void onExecute(String clientId, Session session) throws QingException {
        QingLog.d("SaveFileTask.onExecute() begin.");
        copyFile(clientId, session, getLocalId());
        QingLog.d("SaveFileTask.onExecute() end.");
    }
}
