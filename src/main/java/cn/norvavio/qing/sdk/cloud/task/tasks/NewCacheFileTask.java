/*
 * Imports a file from a local path into the SDK's file cache as a new private file. It gives the
 * file a random guid and a valid name, and copies it into the cache with progress reporting and
 * cancellation. It then records the SHA-1 and times in the file-cache table, and points the
 * current-cache entry for the task's local id at that guid. The result is a NewFileItem holding
 * the local id and the cached copy's absolute path.
 */
package cn.norvavio.qing.sdk.cloud.task.tasks;

import cn.norvavio.qing.sdk.ProgressListener;
import cn.norvavio.qing.sdk.cloud.FileHelper;
import cn.norvavio.qing.sdk.cloud.dao.CurrentFileCacheDao;
import cn.norvavio.qing.sdk.cloud.dao.FileCacheDao;
import cn.norvavio.qing.sdk.cloud.entry.CurrentFileCacheItem;
import cn.norvavio.qing.sdk.cloud.entry.FileCacheItem;
import cn.norvavio.qing.sdk.cloud.file.FileCache;
import cn.norvavio.qing.sdk.cloud.task.FileTask;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.data.NewFileItem;
import cn.norvavio.qing.sdk.exception.QingCancelException;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.exception.QingLocalIoException;
import cn.norvavio.qing.sdk.internal.SdkHelper;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.session.Session;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class NewCacheFileTask extends FileTask {

    private String mFilePath;

    public NewCacheFileTask(String filePath) {

        this.mFilePath = filePath;
    }

    @Override
    protected int getExecuteType() {
        // Runs as a transfer task and reports itself as an upload, although the work here is a
        // local copy.
        return TaskDef.EXECUTE_TRANSFER;
    }

    @Override
    public int getFileTaskType() {
        return TaskDef.UP;
    }

    @Override
    protected void onExecute(String server, Session session) throws QingException {
        QingLog.d("NewCacheFileTask.onExecute() begin.");

        importFile(server, session);

        QingLog.d("NewCacheFileTask.onExecute() end.");
    }

    private void importFile(String server, Session session) throws QingException {

        File origFile = new File(mFilePath);
        if (!origFile.exists()) {
            QingLog.e("original file = %s does not exist.", mFilePath);
            throw new QingLocalIoException("original file does not exist.");
        }

        String localId = getLocalId();
        // The item is built before the copy because FileCache.getFile derives the target path from
        // it; the SHA-1 is set only after the copy finishes.
        FileCacheItem cacheItem = new FileCacheItem(
                server, session.getUserId(), localId, UUID.randomUUID().toString(),
                SdkHelper.convertToValidName(origFile.getName()),
                System.currentTimeMillis(), null, 0L, "private", "0");
        cacheItem.setSrcPath(mFilePath);
        cacheItem.setSrcMtime(origFile.lastModified());

        File file = FileCache.getFile(server, session, cacheItem);
        String sha1;
        try {
            sha1 = FileHelper.copyFileEx(origFile, file, new ProgressListener() {

                @Override
                public boolean onProgress(long fsize, long transferred) {
                    NewCacheFileTask.this.progress(fsize, transferred);
                    // Returning false once the task is cancelled asks the copy to stop; a
                    // cancelled copy is handled by the QingCancelException branch below.
                    return ! NewCacheFileTask.this.isCancelled();
                }
            });
        } catch (IOException e) {
            // On a copy failure the whole parent folder of the cache file is deleted. No database
            // rows have been written yet, so nothing refers to the removed copy.
            FileHelper.delAllFiles(file.getParentFile());
            QingLog.e("copy file fail.");
            throw new QingLocalIoException(e);
        } catch (QingCancelException e) {
            FileHelper.delAllFiles(file.getParentFile());
            QingLog.e("user cancel copy file.");
            throw e;
        }

        cacheItem.setSha1(sha1);
        // Both mtime fields take the cached copy's modification time; the source file's time is
        // kept separately as srcMtime.
        cacheItem.setMtime(file.lastModified());
        cacheItem.setOriginMtime(file.lastModified());
        FileCacheDao.saveOrUpdateItem(server, session, cacheItem);

        CurrentFileCacheItem curItem = new CurrentFileCacheItem(server, cacheItem.getUserId(), localId,
                cacheItem.getGuid());
        CurrentFileCacheDao.saveOrUpdateItem(server, session, curItem);

        setData(new NewFileItem(localId, file.getAbsolutePath()));
    }
}
