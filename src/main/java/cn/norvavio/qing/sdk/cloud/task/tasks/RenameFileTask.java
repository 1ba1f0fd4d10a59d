/*
 * Renames a file on the server and in the local cache. The server file id comes from the task or,
 * if that is empty, from the local file table by local id. With no id, the server step is skipped
 * and only the cached copy is renamed. After a server rename the file's latest roaming info is
 * fetched, merged into the local roaming list, and a roaming change event is sent; the cached file
 * is then moved to the path derived from the new name and the cache item saved.
 */
package cn.norvavio.qing.sdk.cloud.task.tasks;

import android.text.TextUtils;

import cn.norvavio.qing.sdk.QingAPI;
import cn.norvavio.qing.sdk.cloud.dao.CurrentFileCacheDao;
import cn.norvavio.qing.sdk.cloud.dao.FileCacheDao;
import cn.norvavio.qing.sdk.cloud.dao.LocalFileDao;
import cn.norvavio.qing.sdk.cloud.entry.CurrentFileCacheItem;
import cn.norvavio.qing.sdk.cloud.entry.FileCacheItem;
import cn.norvavio.qing.sdk.cloud.file.FileCache;
import cn.norvavio.qing.sdk.cloud.roaminglist.RoamingListOperator;
import cn.norvavio.qing.sdk.cloud.task.FileTask;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.data.RoamingInfo;
import cn.norvavio.qing.sdk.event.events.RoamingEventAgent;
import cn.norvavio.qing.sdk.exception.QingApiError;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.net.ApiResponse;
import cn.norvavio.qing.sdk.session.Session;

import java.io.File;

public class RenameFileTask extends FileTask {

    private String mNewFileName;

    public RenameFileTask(String fileId, String newFileName) {
        setFid(fileId);

        mNewFileName = newFileName;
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
        QingLog.d("RenameFileTask.onExecute() begin.");

        String fileId = getFileId();
        // A null or empty id falls back to the id stored for this local id in the local file
        // table.
        if (TextUtils.isEmpty(fileId)) {
            fileId = LocalFileDao.getFileId(server, session.getUserId(), getLocalId());
        }

        if (!TextUtils.isEmpty(fileId)) {
            ApiResponse response = QingAPI.renameFile(server, session, fileId, mNewFileName);

            if (!response.isOk()) {
                QingLog.e("QingAPI.renameFile fail, result = %s, msg = %s.",
                        response.result, response.msg);
                throw new QingApiError(response.result, response.msg);
            }

            // The roaming refresh runs after a successful server rename. If it throws, the local
            // cache is not renamed even though the server rename has already happened.
            updateItem(fileId, server, session, mNewFileName);
        }

        renameFile(server, session, mNewFileName);

        QingLog.d("RenameFileTask.onExecute() end.");
    }

    private void renameFile(String server, Session session, String newFileName) throws QingException {
        CurrentFileCacheItem curItem = CurrentFileCacheDao.getItem(server, session, getLocalId());
        if (curItem == null) {
            QingLog.e("fail to save file by curItem == null");
            return ;
        }

        FileCacheItem cacheItem = FileCacheDao.getItemByGuid(server, session, curItem.getGuid());
        if (cacheItem == null) {
            QingLog.e("fail to save file by cacheItem == null");
            return ;
        }

        // The old path must be read before setFname, because the cache path is derived from the
        // item and changes with its name.
        File fsrc = FileCache.getFile(server, session, cacheItem);
        cacheItem.setFname(newFileName);
        File fdest = FileCache.getFile(server, session, cacheItem);

        // A failed move only logs and returns, so the task still ends normally while the new name
        // is not saved in the cache table.
        if (!fsrc.renameTo(fdest)) {
            QingLog.e("fail to rename cached file");
            return ;
        }
        FileCacheDao.saveOrUpdateItem(server, session, cacheItem);
    }

    private void updateItem(String fileId, String server, Session session, String fname) throws QingException {
        // Fetches the file's roaming info after the rename, so the local roaming list is updated
        // from the server's copy of the record.
        ApiResponse response = QingAPI.getLastRoamingFileInfo(server, session, fileId);
        if (!response.isOk()) {
            QingLog.e("QingAPI.renameFile fail, result = %s, msg = %s.",
                    response.result, response.msg);
            throw new QingApiError(response.result, response.msg);
        }

        RoamingInfo data = (RoamingInfo) response.data;
        RoamingListOperator.updateItem(server, session, data);

        // The change event is sent only after the local roaming list has been updated.
        RoamingEventAgent.change();
    }
}
