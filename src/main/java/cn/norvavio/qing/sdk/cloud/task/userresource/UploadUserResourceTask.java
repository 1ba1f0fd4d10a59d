/*
 * Uploads a local file as a user resource of a given type under the given name. onExecute runs as
 * a transfer task and passes the file to a new FileTransmitter. Progress goes through a listener
 * that also checks for cancellation. The ResourceInfo returned by the transmitter becomes the
 * task's data, and transmitter errors propagate unchanged.
 */
package cn.norvavio.qing.sdk.cloud.task.userresource;

import cn.norvavio.qing.sdk.ProgressListener;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.cloud.task.UserTask;
import cn.norvavio.qing.sdk.data.ResourceInfo;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.session.Session;
import cn.norvavio.qing.sdk.transfer.FileTransmitter;

import java.io.File;

/**
 * @class The task uploading specified user resource.
 */
public class UploadUserResourceTask extends UserTask {
    private String mType;
    private String mFileName;
    private File mFile;

    public UploadUserResourceTask(String type, String fileName, File file) {
        mType = type;
        // fileName is the resource name used on the server, and it may differ from the local
        // file's name.
        mFileName = fileName;
        mFile = file;
    }

    @Override
    protected int getExecuteType() {
        return TaskDef.EXECUTE_TRANSFER;
    }

    @Override
    protected void onExecute(String fileId, Session session) throws QingException {
        QingLog.d("UploadUserResourceTask.onExecute() begin.");

        FileTransmitter ft = new FileTransmitter();
        ResourceInfo info = ft.uploadUserResource(fileId, session, mType, mFileName, mFile, new ProgressListener() {
            @Override
            public boolean onProgress(long current, long size) {
                progress(current, size);
                // Returning false once the task is cancelled lets the transmitter stop the upload.
                return !UploadUserResourceTask.this.isCancelled();
            }
        });
        // Callers read the server-side description of the stored resource from the task data.
        setData(info);
        QingLog.d("task success, data = %s.", info.name);

        QingLog.d("UploadUserResourceTask.onExecute() end.");
    }
}
