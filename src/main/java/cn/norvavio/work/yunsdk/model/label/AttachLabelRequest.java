/*
 * Describes a label request on one file. The path names the file and a label ID fixed at 1, while
 * groupId and flag are passed to the sender through getters.
 */
package cn.norvavio.work.yunsdk.model.label;

import cn.norvavio.work.yunsdk.common.LocaleConstants;
import cn.norvavio.work.yunsdk.model.disk.FileRequest;

public final class AttachLabelRequest extends FileRequest {

    /**
     * No setter or constructor argument changes this, so every path ends in /labels/1.
     */
    private long labelId = 1;

    private boolean flag = false;

    private long fileId;

    private long groupId;

    public AttachLabelRequest(long fileId, long groupId, boolean flag) {
        this.fileId = fileId;
        this.groupId = groupId;
        this.flag = flag;
    }

    @Override
    public String getPath() {
        // For fileId 55 this gives /api/v3/files/55/labels/1. groupId is not part of the path.
        return String.format(LocaleConstants.usLocale,
                "/api/v3/files/%d/labels/%d", fileId, labelId);
    }

    public long getGroupId() {
        return groupId;
    }

    public boolean getFlag() {
        return flag;
    }

    @Override
    public String toString() {
        return "LabelFileRequest{" +
                "fileId=" + fileId +
                ", labelId=" + labelId +
                ", groupId=" + groupId +
                '}';
    }
}
