/*
 * Describes one page of a file's event list, with the file id in the path and offset and count
 * read through getters to pick the slice. Values are fixed at construction and not checked, so
 * zero or negative numbers pass through unchanged.
 */
package cn.norvavio.work.yunsdk.model.disk.event;

import cn.norvavio.work.yunsdk.common.LocaleConstants;
import cn.norvavio.work.yunsdk.model.disk.FileRequest;

/**
 * 获取文件变更列表
 *
 */
public final class GetFileEventRequest extends FileRequest {

    private long groupId;
    private long fileId;
    private long offset;
    private long count;

    public GetFileEventRequest(long groupId, long fileId, long offset, long count) {
        this.groupId = groupId;
        this.fileId = fileId;
        this.offset = offset;
        this.count = count;
    }

    @Override
    public String getPath() {
        // fileId 8 formats to "/api/v3/files/8/events"; groupId is not part of the path.
        return String.format(LocaleConstants.usLocale, "/api/v3/files/%d/events", fileId);
    }

    public long getGroupId() {
        return groupId;
    }

    public long getOffset() {
        return offset;
    }

    public long getCount() {
        return count;
    }

    @Override
    public String toString() {
        return "GetFileEventRequest{" +
                "groupId=" + groupId +
                ", fileId=" + fileId +
                ", offset=" + offset +
                ", count=" + count +
                '}';
    }
}
