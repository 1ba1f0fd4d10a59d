/*
 * Holds the inputs for posting a comment on a file: the file id goes into the request path, while
 * group id, fver and comment text are read back through getters. All values are fixed at
 * construction and nothing here checks them.
 */
package cn.norvavio.work.yunsdk.model.disk.comment;

import cn.norvavio.work.yunsdk.common.LocaleConstants;
import cn.norvavio.work.yunsdk.model.disk.FileRequest;

/**
 * 创建评论
 *
 *
 */
public final class CreateCommentRequest extends FileRequest {

    private long groupId;
    private long fileId;
    private long fver;
    private String comment;
    private boolean returnEvent;

    public CreateCommentRequest(long groupId, long fileId, long fver, String comment, boolean returnEvent) {
        this.groupId = groupId;
        this.fileId = fileId;
        this.fver = fver;
        this.comment = comment;
        this.returnEvent = returnEvent;
    }

    @Override
    public String getPath() {
        // Formatting with an explicit locale keeps the digits independent of the device's default
        // locale; fileId 42 gives "/api/v3/files/42/comments".
        return String.format(LocaleConstants.usLocale, "/api/v3/files/%d/comments", fileId);
    }

    public long getGroupId() {
        return groupId;
    }

    public long getFver() {
        return fver;
    }

    public String getComment() {
        return comment;
    }

    @Override
    public String toString() {
        return "CreateCommentRequest{" +
                "groupId=" + groupId +
                ", fileId=" + fileId +
                ", fver=" + fver +
                ", comment='" + comment + '\'' +
                ", return_event=" + returnEvent +
                '}';
    }
}
