/*
 * Resumable three-phase upload of an imported file already in the file cache: create a remote
 * roaming record, upload the cached file, then update the record with a final status. onProcedure
 * dispatches on the current phase, and each phase method returns the next phase or END. Errors
 * that stop the import mark the local list item "fail", record an upload-fail message and set the
 * task error instead of throwing. onBackup and RESTORER save and rebuild the same six fields,
 * including the roaming id from phase 0 and any final status chosen during upload.
 */
package cn.norvavio.qing.sdk.cloud.task.tasks;

import android.text.TextUtils;

import cn.norvavio.qing.sdk.ProgressListener;
import cn.norvavio.qing.sdk.QingSdk;
import cn.norvavio.qing.sdk.cloud.dao.LocalFileDao;
import cn.norvavio.qing.sdk.cloud.dao.LocalListDao;
import cn.norvavio.qing.sdk.cloud.entry.FileCacheItem;
import cn.norvavio.qing.sdk.cloud.entry.LocalFileItem;
import cn.norvavio.qing.sdk.cloud.file.FileCache;
import cn.norvavio.qing.sdk.cloud.file.FileOperator;
import cn.norvavio.qing.sdk.cloud.roaminglist.LocalListItem;
import cn.norvavio.qing.sdk.cloud.task.SyncFileTask;
import cn.norvavio.qing.sdk.cloud.task.SyncUserTask;
import cn.norvavio.qing.sdk.cloud.task.TaskData;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.cloud.task.backup.IRestorer;
import cn.norvavio.qing.sdk.data.FileInfo;
import cn.norvavio.qing.sdk.event.events.RoamingEventAgent;
import cn.norvavio.qing.sdk.exception.QingApiError;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.session.Session;

import java.io.File;

public class SyncImportFileTask extends SyncFileTask {
    public static final String NAME = "import_file";

    /**
     * Keys must match those written in onBackup. roamingid and final_status are restored through
     * setters because the constructor does not take them.
     */
    public static final IRestorer RESTORER = new IRestorer() {
        @Override
        public SyncUserTask restore(TaskData data) {
            SyncImportFileTask task = new SyncImportFileTask(data.getString("localid"), data.getString("fpath"),
                    data.getString("apptype"), data.getString("local_roamingid"));
            task.setRoamingId(data.getString("roamingid"));
            task.setFinalStatus(data.getString("final_status"));
            return task;
        }
    };
    /**
     * Server-side roaming record id, set by phase 0 and read by phase 2. It stays null if record
     * creation never succeeded.
     */
    private String mRoamingId;
    /**
     * Status written to the roaming record in phase 2. It stays "ok" unless the upload hit a
     * result mapped in continueUpdateRoamingInfo.
     */
    private String mFinalStatus = "ok";

    private String mFilePath;
    private String mAppType;

    /**
     * May be empty, in which case createRoamingInfo tries to fill it from the local list item.
     */
    private String mLocalRoamingId;

    public SyncImportFileTask(String localId, String filePath, String appType, String localRoamingId) {
        setLocalId(localId);
        mFilePath = filePath;
        mAppType = appType;
        mLocalRoamingId = localRoamingId;
    }

    private static final int PHASE_CREATE_RECORD = 0;
    private static final int PHASE_UPLOAD = 1;
    private static final int PHASE_UPDATE_RECORD = 2;

    @Override
    protected int getExecuteType() {
        return TaskDef.EXECUTE_TRANSFER;
    }

    @Override
    public int getFileTaskType() {
        return TaskDef.UP;
    }

    @Override
    public String getSequentialKey() {
        return getLocalId();
    }

    @Override
    public boolean needSequential() {
        return true;
    }

    private String getRoamingId() {
        return mRoamingId;
    }

    public void setRoamingId(String roamingId) {
        mRoamingId = roamingId;
    }

    final void setFinalStatus(String status) {
        mFinalStatus = status;
    }

    /**
     * Phases run 0 create, 1 upload, 2 update, and any other value ends the task. A normal run
     * returns 1 from phase 0, 2 from phase 1, then END.
     */
    @Override
    protected int onProcedure(String clientId, Session session, int phase, TaskData data) throws QingException {
        switch (phase) {
            case PHASE_CREATE_RECORD:
                return createRoamingInfo(clientId, session, getLocalId());
            case PHASE_UPLOAD:
                return uploadFile(clientId, session, getLocalId());
            case PHASE_UPDATE_RECORD:
                return updateRamingInfo(clientId, session, getRoamingId(), mFinalStatus);
        }
        return END;
    }

    @Override
    public void onBackup(TaskData data) {
        data.put("localid", getLocalId());
        data.put("fpath", mFilePath);
        data.put("apptype", mAppType);
        data.put("local_roamingid", mLocalRoamingId);
        data.put("roamingid", getRoamingId());
        data.put("final_status", mFinalStatus);
    }

    /**
     * If the cache item is missing, the task ends with an error before any server call.
     */
    private int createRoamingInfo(String clientId, Session session, String localId) throws QingException {
        FileCacheItem cacheItem = FileOperator.checkFileCacheItem(clientId, session, localId);
        if (cacheItem == null) {
            setLocalListItemFailStatus(clientId, session);

            QingLog.e("cancel syncimport task by cacheItem == null, localid = %s.", localId);
            setError(new QingException("not found cache file."));
            return END;
        }

        // Filled from the local list only when empty; a value passed in is kept.
        if (TextUtils.isEmpty(mLocalRoamingId)) {
            QingLog.d("localRoamingid == null.");
            LocalListItem localListItem = LocalListDao.getItemByLocalId(clientId, session, localId);
            if (localListItem != null) {
                QingLog.d("get localRoamingid from localListitem.");
                mLocalRoamingId = localListItem.getLocalRoamingId();
            }
        }

        File localFile = FileCache.getFile(clientId, session, cacheItem);
        try {
            // The record is created with action "create", status "toupload", the cached file's
            // name and length, and the original file path.
            setRoamingId(FileOperator.createRemoteRecord(mLocalRoamingId, clientId, session, localId,
                    localFile.getName(), mAppType, "create", localFile.length(), "toupload", mFilePath, false,
                    null).roamingid);
            return PHASE_UPLOAD;
        } catch (QingApiError e) {
            setLocalListItemFailStatus(clientId, session);

            setError(e);
            QingLog.e("fail to crate raominginfo, localid = %s.", localId);
            FileOperator.addUploadFialMessage(clientId, session, localId, e.getMsg());
        }
        return END;
    }

    /**
     * Does nothing if no local list item exists. Otherwise it saves status "fail" and fires a
     * roaming change event.
     */
    private void setLocalListItemFailStatus(String clientId, Session session) {
        LocalListItem localListItem = LocalListDao.getItemByLocalId(clientId, session, getLocalId());
        if (localListItem != null) {
            localListItem.setStatus("fail");
            LocalListDao.saveOrUpdateItemWithCheck(clientId, session, localListItem);
            RoamingEventAgent.change();
        }
    }

    private int uploadFile(String clientId, Session session, String localId) throws QingException {
        // While auto upload is not allowed, the same phase is returned, so the task stays at
        // upload and the cache is not touched.
        if (!QingSdk.getConfig().isAllowSyncUpload()) { // 检测是否可以自动上传
            return PHASE_UPLOAD;
        }

        FileCacheItem cacheItem = FileOperator.checkFileCacheItem(clientId, session, localId);
        if (cacheItem == null) {
            setLocalListItemFailStatus(clientId, session);

            QingLog.e("cancel syncimport task by cacheItem == null, localid = %s.", localId);
            setError(new QingException("not found cache file"));
            return END;
        }

        FileInfo fileInfo;
        try {
            // Progress is forwarded, and the listener returns false once the task is cancelled.
            fileInfo = FileOperator.updateFile(clientId, session, cacheItem, true, new ProgressListener() {
                @Override
                public boolean onProgress(long curSize, long maxSize) {
                    progress(curSize, maxSize);
                    return !SyncImportFileTask.this.isCancelled();
                }
            });
        } catch (QingApiError e) {
            // Results mapped to a final status skip the failure handling and go on to update the
            // record.
            if (continueUpdateRoamingInfo(session, e.getResult())) {
                return PHASE_UPDATE_RECORD;
            }

            // These two results are rethrown, so the local list item is not marked failed and no
            // fail message is recorded here.
            if ("tryLate".equalsIgnoreCase(e.getResult()) || "fileNotUploaded".equalsIgnoreCase(e.getResult())) {
                QingLog.e("upload file fail.");
                throw e;
            }

            setLocalListItemFailStatus(clientId, session);

            FileOperator.addUploadFialMessage(clientId, session, localId, e.getMsg());
            setError(e);
            QingLog.e("cancel syncimport task by upload file, result = %s, msg = %s.", e.getResult(), e.getMsg());
            return END;
        }

        // Links the local id to the server file id returned by the upload.
        LocalFileItem localFileItem = new LocalFileItem(clientId, session.getUserId(), localId, fileInfo.fileid);
        LocalFileDao.saveOrUpdateItem(clientId, session, localFileItem);

        return PHASE_UPDATE_RECORD;
    }

    private int updateRamingInfo(String clientId, Session session, String roamingId, String finalStatus) throws QingException {
        // A null roaming id skips the server update, and the task still ends.
        if (roamingId != null) {
            try {
                FileOperator.updateRemoteRecord(clientId, session, roamingId, null, finalStatus, null);
            } catch (QingApiError e) {
                setLocalListItemFailStatus(clientId, session);

                FileOperator.addUploadFialMessage(clientId, session, getLocalId(), e.getMsg());
                setError(e);
            }
        }
        return END;
    }

    /**
     * Maps a server result to the final status, matching without regard to case. For example
     * "fileSizeLimit" becomes "overSizeLimit" and "illegalFile" becomes "uploadfail", while the
     * four name or content results are stored exactly as received. Any other result returns false.
     */
    private boolean continueUpdateRoamingInfo(Session session, String result) throws QingException {
        if ("nameLengthExceed".equalsIgnoreCase(result) || "illegalName".equalsIgnoreCase(result)
                || "haveKeywords".equalsIgnoreCase(result) || "emptyfile".equalsIgnoreCase(result)) {
            mFinalStatus = result;

            return true;
        } else if ("fileSizeLimit".equalsIgnoreCase(result)) {
            mFinalStatus = "overSizeLimit";
            return true;
        } else if ("illegalFile".equalsIgnoreCase(result)) {
            mFinalStatus = "uploadfail";
            return true;
        }

        return false;
    }

    @Override
    protected void onCancelled() {
        // Only a hard cancel removes the local list entry and notifies listeners; other cancels
        // leave it in place.
        if (isHardCancelled()) {
            LocalListDao.deleteItemByLocalIdWithCheck(getServer(), getSession(), getLocalId());
            RoamingEventAgent.change();
        }
    }
}
