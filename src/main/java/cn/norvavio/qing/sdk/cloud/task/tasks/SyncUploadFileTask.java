package cn.norvavio.qing.sdk.cloud.task.tasks;

import cn.norvavio.qing.sdk.ProgressListener;
import cn.norvavio.qing.sdk.cloud.dao.LocalFileDao;
import cn.norvavio.qing.sdk.cloud.entry.FileCacheItem;
import cn.norvavio.qing.sdk.cloud.entry.LocalFileItem;
import cn.norvavio.qing.sdk.cloud.file.FileOperator;
import cn.norvavio.qing.sdk.cloud.task.SyncFileTask;
import cn.norvavio.qing.sdk.cloud.task.SyncUserTask;
import cn.norvavio.qing.sdk.cloud.task.TaskData;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.cloud.task.backup.IRestorer;
import cn.norvavio.qing.sdk.data.FileInfo;
import cn.norvavio.qing.sdk.exception.QingApiError;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.session.Session;

/**
 * Sends a cached file to the cloud: into its cache entry's group and parent folder, or into the
 * private space when the group is "private". Backed up while pending, so an interrupted upload
 * runs again after a restart.
 */
public class SyncUploadFileTask extends SyncFileTask {
    public static final String NAME = "upload_file";

    public static final IRestorer RESTORER = new IRestorer() {
        @Override
        public SyncUserTask restore(TaskData data) {
            return new SyncUploadFileTask(data.getString("localid"));
        }
    };

    public SyncUploadFileTask(String localId) {
        setLocalId(localId);
    }

    @Override
    protected int getExecuteType() {
        return TaskDef.EXECUTE_TRANSFER;
    }

    @Override
    public int getFileTaskType() {
        return TaskDef.UP;
    }

    @Override
    public boolean needSequential() {
        return true;
    }

    @Override
    public String getSequentialKey() {
        return getLocalId();
    }

    @Override
    public void onBackup(TaskData data) {
        data.put("localid", getLocalId());
    }

    /**
     * Whether the file goes to the private space whatever its cache entry says.
     */
    boolean toPrivateSpace(FileCacheItem item) {
        return "private".equalsIgnoreCase(item.getGroupId());
    }

    @Override
    protected int onProcedure(String server, Session session, int phase, TaskData data) throws QingException {
        FileCacheItem item = FileOperator.checkFileCacheItem(server, session, getLocalId());
        if (item == null) {
            setError(new QingException("not found cache file."));
            return END;
        }
        ProgressListener listener = new ProgressListener() {
            @Override
            public boolean onProgress(long current, long total) {
                progress(current, total);
                return !SyncUploadFileTask.this.isCancelled();
            }
        };
        FileInfo fileInfo;
        try {
            if (toPrivateSpace(item)) {
                fileInfo = FileOperator.uploadFileToPrivateSpace(server, session, item, item.getParentId(), item.getFname(), listener);
            } else {
                fileInfo = FileOperator.uploadCouldFile(server, session, item, item.getGroupId(), item.getParentId(), item.getFname(), listener);
            }
        } catch (QingApiError e) {
            // As for the other uploads, "tryLate" and "fileNotUploaded" are thrown so the task is
            // tried again; any other refusal ends it with a failure message.
            if ("tryLate".equalsIgnoreCase(e.getResult()) || "fileNotUploaded".equalsIgnoreCase(e.getResult())) {
                QingLog.e("upload file fail, e = %s.", e.getMsg());
                throw e;
            }
            setError(e);
            FileOperator.addUploadFialMessage(server, session, getLocalId(), e.getMsg());
            return END;
        }
        LocalFileDao.saveOrUpdateItem(server, session, new LocalFileItem(server, session.getUserId(), getLocalId(), fileInfo.fileid));
        setData(fileInfo.fileid);
        return END;
    }
}
