/*
 * Downloads one user resource, chosen by type and name, into a caller-supplied local file.
 * onExecute runs as a transfer task and hands the work to a new FileTransmitter. The transmitter
 * reports progress through a listener that also checks whether the task has been cancelled. No
 * task data is set, and errors from the transmitter propagate unchanged.
 */
package cn.norvavio.qing.sdk.cloud.task.userresource;

import cn.norvavio.qing.sdk.ProgressListener;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.cloud.task.UserTask;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.session.Session;
import cn.norvavio.qing.sdk.transfer.FileTransmitter;

import java.io.File;

/**
 * @class The task downloading specified user resource.
 */
public class DownloadUserResourceTask extends UserTask {
    private String mType;
    private String mName;
    private File mFile;

    /**
     * fullFile is the complete destination path, not a directory.
     */
    public DownloadUserResourceTask(String type, String name, File fullFile) {
        mType = type;
        mName = name;
        mFile = fullFile;
    }

    @Override
    protected int getExecuteType() {
        return TaskDef.EXECUTE_TRANSFER;
    }

    @Override
    protected void onExecute(String fileId, Session session) throws QingException {
        QingLog.e("DownloadUserResourceTask.onExecute() begin.");

        FileTransmitter ft = new FileTransmitter();
        ft.downloadUserResource(fileId, session, mType, mName, mFile, new ProgressListener() {
            @Override
            public boolean onProgress(long current, long size) {
                progress(current, size);
                // Returning false after cancellation lets the transmitter stop the download.
                return !DownloadUserResourceTask.this.isCancelled();
            }
        });

        QingLog.e("DownloadUserResourceTask.onExecute() end.");
    }
}
