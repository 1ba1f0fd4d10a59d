/*
 * Opens a file by its local id, with progress reporting and cancellation, and returns the File;
 * localOnly is passed on to FileOperator.openFile. When roaming is enabled for the user and a
 * record was requested, it then creates a local roaming record carrying the file size. If that
 * succeeds, it queues a SyncOpenFileTask holding the record id.
 */
package cn.norvavio.qing.sdk.cloud.task.tasks;

import cn.norvavio.qing.sdk.ProgressListener;
import cn.norvavio.qing.sdk.QingSdk;
import cn.norvavio.qing.sdk.cloud.RoamingAPI;
import cn.norvavio.qing.sdk.cloud.file.FileOperator;
import cn.norvavio.qing.sdk.cloud.task.FileTask;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.session.Session;

import java.io.File;

public class OpenFileTask extends FileTask {
    private boolean mLocalOnly;
    private String mAppType;
    private boolean mCreateRecord;

    /**
     * Both are filled in during onExecute and read by createLocalRecord and the queued follow-up
     * task, so they hold nothing meaningful before execution.
     */
    private String mLocalRecordId;
    private long mFSize;

    public OpenFileTask(
            String fileId, boolean localOnly, String appType, boolean createRecord) {
        setFid(fileId);

        this.mLocalOnly = localOnly;
        this.mAppType = appType;
        this.mCreateRecord = createRecord;
    }

    private boolean createLocalRecord(String server, Session session) {
        String result = RoamingAPI.createLocalRoamingRecord(
                server, session, getLocalId(), mAppType, "ok", mFSize);
        // A null id from RoamingAPI means no record was made; onExecute then skips queuing the
        // sync task.
        if (result == null) {
            return false;
        }

        mLocalRecordId = result;
        return true;
    }

    private File openFile(
            String server, Session session, String localId, boolean localOnly)
            throws QingException {

        File file = FileOperator.openFile(server, session, localId, localOnly, new ProgressListener() {

            @Override
            public boolean onProgress(long fsize, long transferred) {
                OpenFileTask.this.progress(fsize, transferred);
                return ! OpenFileTask.this.isCancelled();
            }
        });

        return file;
    }

    @Override
    protected int getExecuteType() {
        return TaskDef.EXECUTE_TRANSFER;
    }

    @Override
    public int getFileTaskType() {
        return TaskDef.DOWN;
    }

    @Override
    protected void onExecute(String server, Session session)
            throws QingException {

        File file = openFile(server, session, getLocalId(), mLocalOnly);
        // The result is set before the roaming step, so a failed record creation does not change
        // what the caller gets; a null file is stored as the result too.
        setData(file);

        if (file != null && QingSdk.getConfig().isRoamingEnabled(session.getUserId()) && mCreateRecord) {
            mFSize = file.length();

            if (createLocalRecord(server, session)) {
                SyncOpenFileTask task = new SyncOpenFileTask(getLocalId(), mAppType, mFSize, mLocalRecordId);
                getTaskQueue().add(task);
            }
        }
    }
}
