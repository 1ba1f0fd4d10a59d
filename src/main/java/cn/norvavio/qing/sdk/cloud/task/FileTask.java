/*
 * File-bound user task that holds a local id, a server file id, or both. setFid sends an id to one
 * or the other using Util.isLocalId. getFid prefers the local id and falls back to the file id,
 * and sequencing keys on the local id.
 */
package cn.norvavio.qing.sdk.cloud.task;

import cn.norvavio.qing.sdk.util.Util;

import java.util.Locale;

public abstract class FileTask extends UserTask implements IFileTask {

    private volatile String mLocalId = null;
    private volatile String mFileId = null;

    public String getFid() {
        String id = getLocalId();
        if (id == null) {
            id = getFileId();
        }
        return id;
    }

    public String getFileId() {
        return mFileId;
    }

    public String getLocalId() {
        return mLocalId;
    }

    @Override
    public String getSequentialKey() {
        // With no local id set, %s prints null, so all such tasks share the key filetask_null.
        return String.format(Locale.US, "filetask_%s", getLocalId());
    }

    @Override
    public boolean needSequential() {
        // A task of type NONE opts out of sequential execution.
        return getFileTaskType() != TaskDef.NONE;
    }

    public void setFid(String id) {
        if (Util.isLocalId(id)) {
            setLocalId(id);
        } else {
            setFileId(id);
        }
    }

    public void setFileId(String id) {
        mFileId = id;
    }

    public void setLocalId(String id) {
        mLocalId = id;
    }
}
