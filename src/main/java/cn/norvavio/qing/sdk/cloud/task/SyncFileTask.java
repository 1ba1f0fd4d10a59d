/*
 * Step-based user task bound to a file, holding local and server file ids in volatile fields. It
 * has no combined getFid, and subclasses supply getFileTaskType.
 */
package cn.norvavio.qing.sdk.cloud.task;

public abstract class SyncFileTask extends SyncUserTask implements IFileTask {

    private volatile String mLocalId = null;
    private volatile String mFileId = null;


    public String getFileId() {
        return mFileId;
    }

    public String getLocalId() {
        return mLocalId;
    }

    public void setFileId(String fileId) {
        this.mFileId = fileId;
    }

    public void setLocalId(String localId) {
        this.mLocalId = localId;
    }
}
