/*
 * Describes sending one group file to a set of targets, with group id and file id in the path and
 * the target ids and send type read through getters.
 */
package cn.norvavio.work.yunsdk.model.file;

import cn.norvavio.work.yunsdk.common.LocaleConstants;
import cn.norvavio.work.yunsdk.model.disk.FileRequest;

import java.util.Arrays;

/**
 * 发送文件日志的请求
 *
 *
 */
public final class SendFileLogRequest extends FileRequest {

    private long groupId;
    private long fileId;
    private long[] targetIds;
    private String sendType;

    public SendFileLogRequest(long groupId, long fileId, long[] targetIds, String sendType) {
        this.groupId = groupId;
        this.fileId = fileId;
        // The array is kept by reference, so edits to the caller's array after construction show
        // up in getTargetIds.
        this.targetIds = targetIds;
        this.sendType = sendType;
    }

    @Override
    public String getPath() {
        // groupId 3 and fileId 9 give "/api/v3/groups/3/files/9/send".
        return String.format(LocaleConstants.usLocale, "/api/v3/groups/%d/files/%d/send", groupId, fileId);
    }

    public long[] getTargetIds() {
        return targetIds;
    }

    public String getSendType() {
        return sendType;
    }

    @Override
    public String toString() {
        return "SendFileLogRequest{" +
                "groupId=" + groupId +
                ", fileId=" + fileId +
                ", targetIds=" + Arrays.toString(targetIds) +
                ", send_type='" + sendType + '\'' +
                '}';
    }
}
