/*
 * Describes one page of a file's comment list: fileId selects the file in the path, and index and
 * limit, read through getters, pick the slice. The constructor sets every field once and there is
 * no setter, so each page needs a new request.
 */
package cn.norvavio.work.yunsdk.model.disk.comment;

import cn.norvavio.work.yunsdk.common.LocaleConstants;
import cn.norvavio.work.yunsdk.model.disk.FileRequest;

/**
 * 获取评论列表接口请求
 *
 *
 */
public final class GetCommentsRequest extends FileRequest {

    private long groupId;
    private long fileId;
    private long index;
    private long limit;

    public GetCommentsRequest(long groupId, long fileId, long index, long limit) {
        this.groupId = groupId;
        this.fileId = fileId;
        this.index = index;
        this.limit = limit;
    }

    @Override
    public String getPath() {
        // The same path that CreateCommentRequest builds; fileId 5 gives
        // "/api/v3/files/5/comments".
        return String.format(LocaleConstants.usLocale, "/api/v3/files/%d/comments", fileId);
    }

    public long getGroupId() {
        return groupId;
    }

    public long getIndex() {
        return index;
    }

    public long getLimit() {
        return limit;
    }

    @Override
    public String toString() {
        return "GetCommentsRequest{" +
                "groupId=" + groupId +
                ", fileId=" + fileId +
                ", index=" + index +
                ", limit=" + limit +
                '}';
    }
}
