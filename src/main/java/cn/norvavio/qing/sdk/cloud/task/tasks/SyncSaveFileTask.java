/*
 * Saves a locally cached file to the cloud as a three-phase task in which each onProcedure call
 * returns the next phase or END. With roaming enabled, PHASE_CREATE_RECORD posts a "save" record
 * with status toupload and keeps its roaming id. PHASE_UPLOAD sends the file either as a roaming
 * file with a thumbnail, or into a cloud group or the private space. PHASE_UPDATE_RECORD writes
 * mFinalStatus and the thumbnail back to the record. The roaming id and final status pass between
 * phases and are saved by onBackup, while the progress listeners route progress and cancellation
 * through progress and isCancelled.
 */
package cn.norvavio.qing.sdk.cloud.task.tasks;

import android.text.TextUtils;

import cn.norvavio.qing.sdk.QingSdk;
import cn.norvavio.qing.sdk.cloud.RoamingAPI;
import cn.norvavio.qing.sdk.cloud.dao.LocalFileDao;
import cn.norvavio.qing.sdk.cloud.dao.LocalListDao;
import cn.norvavio.qing.sdk.cloud.entry.FileCacheItem;
import cn.norvavio.qing.sdk.cloud.entry.LocalFileItem;
import cn.norvavio.qing.sdk.cloud.file.FileCache;
import cn.norvavio.qing.sdk.cloud.file.FileOperator;
import cn.norvavio.qing.sdk.cloud.file.ThumbnailCacheConfig;
import cn.norvavio.qing.sdk.cloud.file.ThumbnailConfigItem;
import cn.norvavio.qing.sdk.cloud.task.ITaskCallback;
import cn.norvavio.qing.sdk.cloud.task.SyncFileTask;
import cn.norvavio.qing.sdk.cloud.task.SyncUserTaskProcessor;
import cn.norvavio.qing.sdk.cloud.task.TaskData;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.cloud.task.backup.IRestorer;
import cn.norvavio.qing.sdk.data.FileInfo;
import cn.norvavio.qing.sdk.data.RoamingInfo;
import cn.norvavio.qing.sdk.event.events.RoamingEventAgent;
import cn.norvavio.qing.sdk.exception.QingApiError;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.session.Session;
import cn.norvavio.qing.sdk.transfer.FileTransmitter;

import java.io.File;

/**
 * A Task to save local file to wps cloud
 *
 */
public class SyncSaveFileTask extends SyncFileTask {
    /**
     * Set from the record created in PHASE_CREATE_RECORD or by the restorer; used for the
     * thumbnail upload and the record update, which is skipped while it is null.
     */
    private String mRoamingid;
    private String thumbnail;
    private String mThumbnailPath;
    private String mAppType;
    /**
     * Status written to the roaming record at the end; it stays ok on success and is replaced by
     * continueUpdateRoamingInfo for certain upload errors.
     */
    private String mFinalStatus =  "ok";

    /**
     * onProcedure's switch uses these numbers to pick the step to run; some paths return the phase
     * they are in, or an earlier one.
     */
    private static final int PHASE_CREATE_RECORD = 0;
    private static final int PHASE_UPLOAD = 1;
    private static final int PHASE_UPDATE_RECORD = 2;

    public SyncSaveFileTask(String localId, String thumbnailPath, String appType) {

        setLocalId(localId);
        mThumbnailPath = thumbnailPath;
        mAppType = appType;
    }

    @Override
    protected int getExecuteType() {
        return TaskDef.EXECUTE_TRANSFER;
    }

    @Override
    protected int onProcedure(String server, Session session, int procedure, TaskData data)
            throws QingException {
        switch (procedure) {
            case PHASE_CREATE_RECORD:
                return createRoamingInfo(server, session, getLocalId());
            case PHASE_UPLOAD:
                //开启漫游时按漫游文件上传，否则上传到云文档
                return uploadFile(server, session, getLocalId(), QingSdk.getConfig().isRoamingEnabled(session.getUserId()));
            case PHASE_UPDATE_RECORD:
                return updateRamingInfo(server, session, getmRoamingid(), mFinalStatus);
            default:
                return END;
        }
    }

    /**
     * With roaming off, the record step is skipped and the task goes straight to PHASE_UPLOAD;
     * otherwise the record carries the cache file's name and length.
     */
    private int createRoamingInfo(String server, Session session, String localId)
            throws QingException{
        if(QingSdk.getConfig().isRoamingEnabled(session.getUserId())){
            FileCacheItem item = FileOperator.checkFileCacheItem(server, session, localId);
            if (item == null) {
                setError(new QingException("not found cache file."));
                return END;
            }
            File file = FileCache.getFile(server, session, item);
            String srcPath = item.getSrcPath();
            //优先使用缓存条目记录的源路径，没有时用缓存文件路径
            srcPath = TextUtils.isEmpty(srcPath) ? file.getPath() : srcPath;
            try {
                RoamingInfo info = FileOperator.createRemoteRecord(
                        null, server, session, localId, file.getName(), mAppType, "save", file.length(),
                        "toupload", srcPath, false, null);
                // A null result leaves mRoamingid unchanged, and updateRamingInfo then does
                // nothing.
                if (info != null) {
                    setmRoamingid(info.roamingid);
                }
            } catch (QingApiError e) {
                // On fileNotExists the local file mapping is dropped and PHASE_CREATE_RECORD is
                // returned again; any other API error is stored, gets an upload failure message
                // and ends the task.
                if ("fileNotExists".equalsIgnoreCase(e.getResult())) {
                    notifyFileNotExist(server, session, file.length());
                    return PHASE_CREATE_RECORD;
                } else {
                    setError(e);
                    FileOperator.addUploadFialMessage(server, session, localId, e.getMsg());
                    return END;
                }
            }
        }
        return PHASE_UPLOAD;
    }

    /**
     * The file id is read before the local file item is deleted. Only an UploadTaskListener
     * callback is told of the change, and only in that case is a local toupload roaming record
     * created; the delete happens either way.
     */
    private void notifyFileNotExist(String server, Session session, long fileSize) {
        String fileId = LocalFileDao.getFileId(server, session.getUserId(), getLocalId());
        ITaskCallback callback = getCallback();
        if (callback != null && callback instanceof SyncUserTaskProcessor.UploadTaskListener) {
            ((SyncUserTaskProcessor.UploadTaskListener) callback).onNotifyFileHasChange(getLocalId(), fileId);
            RoamingAPI.createLocalRoamingRecord(server, session, getLocalId(),
                    mAppType, "toupload", fileSize);
        }
        LocalFileDao.deleteItemByLocalId(server, session, getLocalId());
    }

    private int updateRamingInfo(String server, Session session, String roamingId, String finalStatus)
            throws QingException{
        // Does nothing unless a roaming id exists and roaming is on; for example, with roaming off
        // the condition fails and the task simply ends.
        if(roamingId != null && QingSdk.getConfig().isRoamingEnabled(session.getUserId())) {
            FileOperator.updateRemoteAndLocalRecord(server, session, roamingId, getLocalId(), null, finalStatus, getThumbnail());
        }
        return END;
    }

    private int uploadFile(String server, Session session, String localId, boolean isSave) throws QingException {
        // While sync upload is disallowed, nothing is sent and PHASE_UPLOAD is returned again.
        if(QingSdk.getConfig().isAllowSyncUpload() == false){
            return PHASE_UPLOAD;
        }
        FileCacheItem item = FileOperator.checkFileCacheItem(server, session, localId);
        if (item == null) {
            setError(new QingException("not found cache file."));
            return END;
        }
        // isSave is the roaming-enabled flag passed by onProcedure: true uploads a roaming file,
        // false uploads into cloud documents.
        return isSave ? _uploadRoamingFile(server, session, item)
                : _uploadCloudFile(server, session, item);
    }

    private int _uploadRoamingFile(String server, Session session, FileCacheItem item)
            throws  QingException{
        FileInfo fileInfo = null;
        try {
            fileInfo = FileOperator.updateFile(server, session, item, true, new RoamingUploadProgressListener(this));
        } catch (QingApiError e) {
            //服务端报告文件不存在：通知回调并删除本地的文件映射
            if ("fileNotExists".equalsIgnoreCase(e.getResult())) {
                notifyFileNotExist(server, session, FileCache.getFile(server, session, item).length());
                return PHASE_CREATE_RECORD;
            }
            // Errors mapped by continueUpdateRoamingInfo are stored but still lead to
            // PHASE_UPDATE_RECORD, so the record gets the mapped status; for example,
            // fileSizeLimit becomes overSizeLimit.
            if(continueUpdateRoamingInfo(session, e.getResult())){
                setError(e);
                return PHASE_UPDATE_RECORD;
            }else {
                // tryLate and fileNotUploaded are rethrown out of onProcedure instead of being
                // stored; any other error is stored with an upload failure message and ends the
                // task.
                if("tryLate".equalsIgnoreCase(e.getResult()) || "fileNotUploaded".equalsIgnoreCase(e.getResult())){
                    QingLog.e("upload file fail, e = %s.", e.getMsg());
                    throw  e;
                }
                else {
                    setError(e);
                    FileOperator.addUploadFialMessage(server, session, getLocalId(), e.getMsg());
                }
                return END;
            }
        }
        // On success the thumbnail goes first, so its value is ready for the record update; then
        // the local id is mapped to the new file id.
        uploadThumbnail(server, session);
        LocalFileDao.saveOrUpdateItem(server, session, new LocalFileItem(server, session.getUserId(), getLocalId(), fileInfo.fileid));
        return PHASE_UPDATE_RECORD;
    }
    /**
     * Maps an upload error result to a record status, comparing without regard to case. The four
     * name and content errors are kept exactly as received, so EmptyFile stays EmptyFile;
     * groupDeny and illegalFile become uploadfail. Returns false and leaves mFinalStatus untouched
     * for any other result.
     */
    private boolean continueUpdateRoamingInfo(Session session,String result) throws QingException{
        boolean handled = false;
        //这些错误仍然会带着最终状态去更新漫游记录
        if ("nameLengthExceed".equalsIgnoreCase(result)
                || "illegalName".equalsIgnoreCase(result)
                || "haveKeywords".equalsIgnoreCase(result)
                || "emptyfile".equalsIgnoreCase(result)
            ) {
            mFinalStatus = result;
            handled = true;
        }
        else if ("fileSizeLimit".equalsIgnoreCase(result)
                ) {
            mFinalStatus = "overSizeLimit";
            handled = true;
        }
        else if ( "groupDeny".equalsIgnoreCase(result)
                || "illegalFile".equalsIgnoreCase(result)){
            mFinalStatus = "uploadfail";
            handled = true;
        }
        return handled;
    }
    /**
     * Uses the private space when the item's group id is private in any letter case, and otherwise
     * uploads into that group under the parent id. No thumbnail is sent and no error is mapped to
     * a status.
     */
    private int _uploadCloudFile(String server, Session session, FileCacheItem item) throws QingException{
        FileInfo fileInfo = null;
        try {
            String groupId = item.getGroupId();
            String parentId = item.getParentId();
            if ("private".equalsIgnoreCase(groupId)) {
                fileInfo = FileOperator.uploadFileToPrivateSpace(server, session, item, parentId, item.getFname(), new PrivateSpaceUploadProgressListener(this));
            } else {
                fileInfo = FileOperator.uploadCouldFile(server, session, item, groupId, item.getParentId(), item.getFname(),  new CloudUploadProgressListener(this));
            }
        } catch (QingApiError e) {
            if("tryLate".equalsIgnoreCase(e.getResult()) || "fileNotUploaded".equalsIgnoreCase(e.getResult())){
                QingLog.e("upload file fail, e = %s.", e.getMsg());
                throw e;
            }
            setError(e);
            FileOperator.addUploadFialMessage(server, session, getLocalId(), e.getMsg());
            return END;
        }
        // The mapping is saved and PHASE_UPDATE_RECORD is returned even though, with roaming off,
        // that phase only ends the task.
        LocalFileDao.saveOrUpdateItem(server, session, new LocalFileItem(server, session.getUserId(), getLocalId(), fileInfo.fileid));
        return PHASE_UPDATE_RECORD;
    }

    @Override
    public boolean needSequential() {
        return true;
    }

    @Override
    public String getSequentialKey() {
        return getLocalId();
    }

    public static final String NAME = "save_file";
    public static final IRestorer RESTORER = new SyncSaveFileTaskRestorer();

    @Override
    public void onBackup(TaskData data) {
        data.put("thumbnailpath", mThumbnailPath);
        data.put("apptype", mAppType);
        data.put("localid", getLocalId());
        data.put("roamingid", getmRoamingid());
        data.put("final_status", mFinalStatus);
    }

    @Override
    protected void onCancelled() {
        // Only a hard cancel removes the local list entry and fires the roaming change event; a
        // soft cancel does nothing here.
        if (isHardCancelled()) {
            //删除本任务对应的本地列表条目
            LocalListDao.deleteItemByLocalIdWithCheck(getServer(), getSession(), getLocalId());
            RoamingEventAgent.change();
        }
    }

    @Override
    public int getFileTaskType() {
        return TaskDef.UP;
    }
    /**
     * Runs only when the thumbnail file exists. If the ThumbnailCacheConfig item's mtime equals
     * the file's lastModified, the stored value is reused; otherwise the file is uploaded against
     * the roaming id and the result is saved with that mtime.
     */
    private void uploadThumbnail(String server, Session session) throws QingException {
        File thumnailFile = FileCache.getThumnailFile(server, session, getLocalId());
        if (thumnailFile.exists()) {
            ThumbnailCacheConfig thumnailConfig = new ThumbnailCacheConfig(thumnailFile);
            thumnailConfig.load();
            ThumbnailConfigItem item = thumnailConfig.getItem();
            if (item != null && item.getMtime() == thumnailFile.lastModified()) {
                setThumbnail(item.getThumbnail());
            } else {
                FileTransmitter transmitter = new FileTransmitter();
                String tn = transmitter.uploadThumbnail(server, session, getmRoamingid(), thumnailFile, null);
                item = new ThumbnailConfigItem(thumnailFile.lastModified(), tn);
                thumnailConfig.setItem(item);
                thumnailConfig.save();
                setThumbnail(tn);
            }
        }
    }
    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String pThumbnail) {
        this.thumbnail = pThumbnail;
    }

    public String getmRoamingid() {
        return mRoamingid;
    }

    public void setmRoamingid(String roamingid) {
        this.mRoamingid = roamingid;
    }
    /**
     * Package-private so the restorer can set the status read from the backup.
     */
    final void setFinalStatus(String finalStatus) {mFinalStatus = finalStatus;}
}
