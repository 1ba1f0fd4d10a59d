/*
 * Names one file to delete by putting both ids into the path; groupId 2 and fileId 40 give
 * "/api/v3/groups/2/files/40", and no other data is carried.
 */
package cn.norvavio.work.yunsdk.model.file;

import cn.norvavio.work.yunsdk.common.LocaleConstants;
import cn.norvavio.work.yunsdk.model.disk.FileRequest;

/**
 * 删除群组磁盘文件
 *
 */
public final class DeleteGroupFileRequest extends FileRequest {

    private long groupId;
    private long fileId;

    public DeleteGroupFileRequest(long groupId, long fileId) {
        this.groupId = groupId;
        this.fileId = fileId;
    }

    @Override
    public String getPath() {
        return String.format(LocaleConstants.usLocale, "/api/v3/groups/%d/files/%d", groupId, fileId);
    }

    @Override
    public String toString() {
        return "DeleteGroupFileRequest{" +
                "groupId=" + groupId +
                ", fileId=" + fileId +
                '}';
    }
}
