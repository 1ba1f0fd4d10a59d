/*
 * Describes deleting several files of one group at once: the group id goes into the path and the
 * id array is read through getFileIds.
 */
package cn.norvavio.work.yunsdk.model.file;

import cn.norvavio.work.yunsdk.common.LocaleConstants;
import cn.norvavio.work.yunsdk.model.disk.FileRequest;

import java.util.Arrays;

/**
 * 批量删除文件
 *
 */
public final class DeleteFileBatchRequest extends FileRequest {

    private long groupId;
    private long[] fileIds;

    public DeleteFileBatchRequest(long groupId, long[] fileIds) {
        this.groupId = groupId;
        // Stored by reference, so later edits to the caller's array change what getFileIds
        // returns.
        this.fileIds = fileIds;
    }

    @Override
    public String getPath() {
        return String.format(LocaleConstants.usLocale, "/api/v3/groups/%d/files/batch/delete", groupId);
    }

    public long[] getFileIds() {
        return fileIds;
    }

    @Override
    public String toString() {
        return "DeleteFileBatchRequest{" +
                "mGroupId=" + groupId +
                ", mFileIds=" + Arrays.toString(fileIds) +
                '}';
    }
}
