/*
 * Describes a batch copy of files from one group into a target group and parent folder. The source
 * group id goes into the path, while the file id array and both targets are read through getters.
 * Unlike most requests here it extends YunBaseRequest directly rather than FileRequest.
 */
package cn.norvavio.work.yunsdk.model.file;

import cn.norvavio.work.yunsdk.common.LocaleConstants;
import cn.norvavio.work.yunsdk.model.YunBaseRequest;

/**
 * 批量复制文件
 *
 */
public class CopyFileBatchRequest extends YunBaseRequest {

    private long groupId;
    private long[] fileIds;
    private long targetGroupId;
    private long targetParentId;

    public CopyFileBatchRequest(long groupId, long[] fileIds, long targetGroupId, long targetParentId) {
        this.groupId = groupId;
        // The array is kept by reference, so changes the caller makes to it after construction
        // show up in getFileIds.
        this.fileIds = fileIds;
        this.targetGroupId = targetGroupId;
        this.targetParentId = targetParentId;
    }

    @Override
    public String getPath() {
        return String.format(LocaleConstants.usLocale, "/api/v3/groups/%d/files/batch/copy", groupId);
    }

    public long[] getFileIds() {
        return fileIds;
    }

    public long getTargetGroupId() {
        return targetGroupId;
    }

    public long getTargetParentId() {
        return targetParentId;
    }

    @Override
    public String toString() {
        return CopyFileBatchRequest.class.getSimpleName() + "{" +
                "groupId: " + groupId +
                "fileIds: " + fileIds.toString() +
                "targetGroupId: " + targetGroupId +
                "targetParentId: " + targetParentId +
                '}';
    }
}
