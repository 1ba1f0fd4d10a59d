/*
 * Removes one roaming record on the server and then its local state, given a key that may be a
 * third-party path, a server file id or a local id. onExecute resolves the key to a roaming list
 * item and, except in the path case, to a local id. If the item has a roaming id, it calls the
 * delete API and drops the local roaming row only when that call succeeds. It then removes the
 * local list entry. For non-path keys it also cancels queued sync tasks for that local id and
 * clears its file cache rows and cached folder.
 */
package cn.norvavio.qing.sdk.cloud.task.tasks;

import android.text.TextUtils;

import cn.norvavio.qing.sdk.QingAPI;
import cn.norvavio.qing.sdk.cloud.FileHelper;
import cn.norvavio.qing.sdk.cloud.dao.CurrentFileCacheDao;
import cn.norvavio.qing.sdk.cloud.dao.FileCacheDao;
import cn.norvavio.qing.sdk.cloud.dao.LocalFileDao;
import cn.norvavio.qing.sdk.cloud.dao.LocalListDao;
import cn.norvavio.qing.sdk.cloud.entry.CurrentFileCacheItem;
import cn.norvavio.qing.sdk.cloud.entry.FileCacheItem;
import cn.norvavio.qing.sdk.cloud.file.FileCache;
import cn.norvavio.qing.sdk.cloud.roaminglist.RoamingListItem;
import cn.norvavio.qing.sdk.cloud.roaminglist.RoamingListOperator;
import cn.norvavio.qing.sdk.cloud.roaminglist.RoamingUtil;
import cn.norvavio.qing.sdk.cloud.task.AbstractTaskQueue;
import cn.norvavio.qing.sdk.cloud.task.SyncFileTask;
import cn.norvavio.qing.sdk.cloud.task.Task;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.cloud.task.UserTask;
import cn.norvavio.qing.sdk.exception.QingApiError;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.exception.QingLocalStorageInvalidException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.net.ApiResponse;
import cn.norvavio.qing.sdk.session.Session;
import cn.norvavio.qing.sdk.util.Util;

import java.io.File;

public class DeleteRoamingRecordTask extends UserTask{
    /**
     * Key supplied by the caller; its form decides which lookup branch onExecute takes and which
     * cleanup branch runs afterwards.
     */
    private String mKey;

    public DeleteRoamingRecordTask(String key){
        mKey = key;
    }
    @Override
    protected int getExecuteType() {
        return TaskDef.EXECUTE_NEUTRAL;
    }

    @Override
    protected void onExecute(String dbName, Session session) throws QingException {
        String localId = null;
        RoamingListItem item = null;
        // Third-party keys are paths, so the item is found by path and no local id is resolved;
        // the cleanup below branches on this same check.
        if(RoamingUtil.is3rd(mKey)){
            item = RoamingListOperator.getRoamingItemByPath(dbName, session.getUserId(), mKey);
        }else{
            if(!Util.isLocalId(mKey)){
                // Key is a server file id: it is mapped to its local id, and the roaming item is
                // looked up by that file id directly.
                localId = LocalFileDao.getLocalId(dbName, session.getUserId(), mKey);
                item =RoamingListOperator.getRoamingItemByFileId(dbName, session.getUserId(), mKey);
            }else{
                localId = mKey;
                // Key is a local id: the roaming item can only be reached through the file id it
                // maps to, so an empty file id leaves item null and skips the server delete.
                String fid = LocalFileDao.getFileId(dbName, session.getUserId(), localId);
                if(!TextUtils.isEmpty(fid)) {
                    item = RoamingListOperator.getRoamingItemByFileId(dbName, session.getUserId(), fid);
                }
            }
        }
        // With no item or an empty roaming id there is nothing to delete on the server, and only
        // the local cleanup below runs.
        String roamingid = item != null ? item.getRoamingId() : null;
        if(!TextUtils.isEmpty(roamingid)) {
            ApiResponse resp = QingAPI.deleteRoamingFileInfo(dbName, session,
                    roamingid);
            if (!resp.isOk()) {
                // Throwing here ends the task, so local rows, caches and queued tasks are left as
                // they were when the server refuses the delete.
                throw new QingApiError(resp.result, resp.msg);
            } else {
                RoamingListOperator.deleteItemByRoamingId(dbName, session, roamingid);
            }
        }
        if(RoamingUtil.is3rd(mKey)){
            LocalListDao.deleteItemByPathFor3rdWithCheck(dbName, session, mKey);
        }else {
            // An empty local id means no local file is bound to this key, so there are no tasks,
            // cache rows or list rows to remove.
            if (!TextUtils.isEmpty(localId)) {
                // Queued sync tasks for this local id are cancelled before its cache and list rows
                // are deleted.
                cancelFileTaskByLocalId(localId);
                deleteFileCache(dbName, session, localId);
                LocalListDao.deleteItemByLocalIdWithCheck(dbName, session, localId);
            }
        }
    }

    private void cancelFileTaskByLocalId(final String localId) {
        // The filter matches only SyncFileTask entries whose local id equals this one, compared
        // without regard to case.
        getUserTaskQueue().cancelAll(new AbstractTaskQueue.TaskFilter() {
            @Override
            public boolean apply(Task task) {
                if (task instanceof SyncFileTask) {
                    SyncFileTask fileTask = (SyncFileTask) task;
                    if (localId.equalsIgnoreCase(fileTask.getLocalId())) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
    private void deleteFileCache(String dbName, Session session, String localId) {
        // Cache rows are linked by guid: the current-cache row for the local id names the guid of
        // the file-cache row.
        CurrentFileCacheItem currentFileCacheItem = CurrentFileCacheDao.getItem(dbName, session, localId);
        if (currentFileCacheItem != null) {
            String guid = currentFileCacheItem.getGuid();
            FileCacheItem fileCacheItem = FileCacheDao.getItemByGuid(dbName, session, guid);
            // When the file-cache row is already gone, only the leftover current-cache row is
            // removed and no folder is touched.
            if (fileCacheItem != null) {
                CurrentFileCacheDao.deleteItem(dbName, session, localId);
                FileCacheDao.deleteItemByGuid(dbName, session, guid);
                //此时只删除最底层的文件夹
                try {
                    // Deletes the folder that holds the cached file and everything in it, not only
                    // the file itself.
                    File file = FileCache.getFile(dbName, session, fileCacheItem).getParentFile();
                    FileHelper.delAllFiles(file);
                } catch (QingLocalStorageInvalidException e) {
                    // A storage failure is only logged; both database rows were already deleted
                    // above.
                    QingLog.d("delete file = %s cache fail!", fileCacheItem.getFname());
                }
            } else {
                CurrentFileCacheDao.deleteItem(dbName, session, localId);
            }
        }
    }
}
