/*
 * Renames a file in the local cache only, without contacting the server. It looks up the current
 * cache entry for the task's local id, then its file-cache item by guid. It moves the file on disk
 * to the path derived from the new name and saves the item. The new absolute path becomes the
 * result only when every step succeeds.
 */
package cn.norvavio.qing.sdk.cloud.task.tasks;

import cn.norvavio.qing.sdk.cloud.dao.CurrentFileCacheDao;
import cn.norvavio.qing.sdk.cloud.dao.FileCacheDao;
import cn.norvavio.qing.sdk.cloud.entry.CurrentFileCacheItem;
import cn.norvavio.qing.sdk.cloud.entry.FileCacheItem;
import cn.norvavio.qing.sdk.cloud.file.FileCache;
import cn.norvavio.qing.sdk.cloud.task.FileTask;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.session.Session;

import java.io.File;

public class RenameCacheFileTask extends FileTask {
    private String mNewName;

    public RenameCacheFileTask(String fileId, String newName) {
        setFid(fileId);

        mNewName = newName;
    }

    @Override
    protected int getExecuteType() {
        return TaskDef.EXECUTE_NEUTRAL;
    }

    @Override
    public int getFileTaskType() {
        return TaskDef.NONE;
    }

    @Override
    protected void onExecute(String server, Session session) throws QingException {
        QingLog.d("RenameCacheFileTask.onExecute() begin.");

        renameFile(server, session);

        QingLog.d("NewCacheFileTask.onExecute() end.");
    }

    private void renameFile(String server, Session session) throws QingException {
        CurrentFileCacheItem curItem = CurrentFileCacheDao.getItem(server, session, getLocalId());
        if (curItem == null) {
            QingLog.e("fail to save file by curItem == null");
            // A missing entry returns without throwing, so the task ends normally with no result
            // set.
            return ;
        }

        FileCacheItem cacheItem = FileCacheDao.getItemByGuid(server, session, curItem.getGuid());
        if (cacheItem == null) {
            QingLog.e("fail to save file by cacheItem == null");
            return ;
        }

        // The old path is taken before the name changes, because the file path is derived from the
        // cache entry. The file on disk is moved first, then the entry is saved.
        File fsrc = FileCache.getFile(server, session, cacheItem);
        cacheItem.setFname(mNewName);
        File fdest = FileCache.getFile(server, session, cacheItem);

        // If the move fails, the item's name has already changed in memory but is not saved, so
        // the stored entry still points at the old file.
        if (!fsrc.renameTo(fdest)) {
            QingLog.e("fail to rename cache file");
            return ;
        }
        FileCacheDao.saveOrUpdateItem(server, session, cacheItem);
        setData(fdest.getAbsolutePath());
    }
}
