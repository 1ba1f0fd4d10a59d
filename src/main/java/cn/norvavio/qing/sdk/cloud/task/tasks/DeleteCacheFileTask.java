/*
 * Removes one file's local cache. It looks up the current cache entry by local id, then the file
 * cache entry by that entry's guid. It deletes both database rows and then the whole folder
 * holding the cached file. With no current entry nothing happens. With a current entry but no
 * matching file cache entry, only the current entry row is removed. A storage error while locating
 * the file is logged, not thrown, so the task still succeeds and the folder stays on disk.
 */
package cn.norvavio.qing.sdk.cloud.task.tasks;

import cn.norvavio.qing.sdk.cloud.FileHelper;
import cn.norvavio.qing.sdk.cloud.dao.CurrentFileCacheDao;
import cn.norvavio.qing.sdk.cloud.dao.FileCacheDao;
import cn.norvavio.qing.sdk.cloud.entry.CurrentFileCacheItem;
import cn.norvavio.qing.sdk.cloud.entry.FileCacheItem;
import cn.norvavio.qing.sdk.cloud.file.FileCache;
import cn.norvavio.qing.sdk.cloud.task.FileTask;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.exception.QingLocalStorageInvalidException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.session.Session;

import java.io.File;

/**
 * 类说明: 删除文件缓存的任务
 */
public class DeleteCacheFileTask extends FileTask {

    public DeleteCacheFileTask(String fid) {
        setFid(fid);
    }

    private void deleteFileCache(String server, Session session, String localId) {
        CurrentFileCacheItem currentFileCacheItem =
                CurrentFileCacheDao.getItem(server, session, localId);
        if (currentFileCacheItem != null) {
            String guid = currentFileCacheItem.getGuid();
            FileCacheItem fileCacheItem = FileCacheDao.getItemByGuid(server, session, guid);
            if (fileCacheItem != null) {
                // The rows are deleted before the file. fileCacheItem is still held in memory, so
                // the next steps can still locate the file.
                CurrentFileCacheDao.deleteItem(server, session, localId);
                FileCacheDao.deleteItemByGuid(server, session, guid);
                // 删除缓存文件所在的整个文件夹
                try {
                    File file = FileCache.getFile(server, session, fileCacheItem);
                    // The parent folder is deleted as a whole, so anything else stored beside the
                    // cached file goes too.
                    FileHelper.delAllFiles(file.getParentFile());
                } catch (QingLocalStorageInvalidException e) {
                    // Logged at debug level only, and the rows are already gone at this point.
                    QingLog.d("delete file = %s cache fail!", fileCacheItem.getFname());
                }
            } else {
                // Removes a current entry whose guid no longer has a file cache row.
                CurrentFileCacheDao.deleteItem(server, session, localId);
            }
        }
    }

    @Override
    protected int getExecuteType() {
        return TaskDef.EXECUTE_NEUTRAL;
    }

    @Override
    public int getFileTaskType() {
        // NONE marks this as a file task with no file task type.
        return TaskDef.NONE;
    }

    @Override
    protected void onExecute(String server, Session session) throws QingException {
        QingLog.d("DeleteCacheFileTask.onExecute() begin.");
        deleteFileCache(server, session, getLocalId());
        QingLog.d("DeleteCacheFileTask.onExecute() end.");
    }

}
