package cn.norvavio.work.yunsdk.model.file;

import cn.norvavio.work.yunsdk.common.LocaleConstants;
import cn.norvavio.work.yunsdk.model.disk.FileRequest;

/**
 * 重命名群组文件: PUT with the new name as "fname".
 */
public final class RenameRequest extends FileRequest {

    private long groupId;
    private long fileId;
    private String name;

    public RenameRequest(long groupId, long fileId, String name) {
        this.groupId = groupId;
        this.fileId = fileId;
        this.name = name;
    }

    @Override
    public String getPath() {
        return String.format(LocaleConstants.usLocale, "/api/v3/groups/%d/files/%d", groupId, fileId);
    }

    public String getName() {
        return name;
    }
}
