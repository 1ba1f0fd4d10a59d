/*
 * Asks for one file's details by putting group id and file id into the path, the same path
 * DeleteGroupFileRequest builds; groupId 2 and fileId 40 give "/api/v3/groups/2/files/40".
 */
package cn.norvavio.work.yunsdk.model.file;

import cn.norvavio.work.yunsdk.common.LocaleConstants;
import cn.norvavio.work.yunsdk.model.disk.FileRequest;

/**
 * 获取文件信息请求
 *
 */
public final class GetFileInfoRequest extends FileRequest {

    private long groupId;
    private long fileId;

    public GetFileInfoRequest(long groupId, long fileId) {
        this.groupId = groupId;
        this.fileId = fileId;

    }

    @Override
    public String getPath() {
        return String.format(LocaleConstants.usLocale, "/api/v3/groups/%d/files/%d", groupId, fileId);
    }

    @Override
    public String toString() {
        return "GetFileInfoRequest{" +
                "groupId=" + groupId +
                ", fileId=" + fileId +
                '}';
    }
}
