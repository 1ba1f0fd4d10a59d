/*
 * Asks for a file's preview address, with the file id in the path and the group id and preview
 * flag read through getters. The two-argument constructor leaves preview at false. In both
 * constructors fileId comes before groupId.
 */
package cn.norvavio.work.yunsdk.model.file;

import cn.norvavio.work.yunsdk.common.LocaleConstants;
import cn.norvavio.work.yunsdk.model.disk.FileRequest;

/**
 * 获取文档预览的地址
 *
 */
public final class GetFilePreviewRequest extends FileRequest {

    private long fileId;
    private long groupId;
    private boolean preview;

    public GetFilePreviewRequest(long fileId, long groupId) {
        this.fileId = fileId;
        this.groupId = groupId;
    }

    public GetFilePreviewRequest(long fileId, long groupId, boolean preview) {
        this.fileId = fileId;
        this.groupId = groupId;
        this.preview = preview;
    }

    @Override
    public String getPath() {
        // fileId 9 gives "/api/v3/files/9/preview".
        return String.format(LocaleConstants.usLocale, "/api/v3/files/%d/preview", fileId);
    }

    public long getGroupId() {
        return groupId;
    }

    public boolean isPreview() {
        return preview;
    }

    @Override
    public String toString() {
        return "GetFilePreviewRequest{" +
                "fileId=" + fileId +
                ", groupId=" + groupId +
                '}';
    }
}
