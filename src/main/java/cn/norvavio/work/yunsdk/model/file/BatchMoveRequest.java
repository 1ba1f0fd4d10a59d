/*
 * Holds the inputs for moving several files out of one group into a target group and parent
 * folder. Only groupId goes into the path; the file IDs and both target IDs reach the sender
 * through getters, and groupId itself has no getter.
 */
package cn.norvavio.work.yunsdk.model.file;

import cn.norvavio.work.yunsdk.common.LocaleConstants;
import cn.norvavio.work.yunsdk.model.YunBaseRequest;

public class BatchMoveRequest extends YunBaseRequest {
    private long groupId; // 文件所在的团队 ID
    private long fileIds[]; // 待移动的文件 ID 数组（所有）
    private long targetGroupId; // 目标团队 ID
    private long targetParentId; // 目标文件夹的 ID

    public BatchMoveRequest(long groupId, long fileIds[], long targetGroupId, long targetParentId) {
        this.groupId = groupId;
        // The array is kept by reference, so any later change the caller makes to it shows up in
        // this request.
        this.fileIds = fileIds;
        this.targetGroupId = targetGroupId;
        this.targetParentId = targetParentId;
    }

    @Override
    public String getPath() {
        // For groupId 7 this gives /api/v3/groups/7/files/batch/move. The fixed locale keeps %d
        // from following the device's default locale.
        return String.format(LocaleConstants.usLocale, "/api/v3/groups/%d/files/batch/move", groupId);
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
        return BatchMoveRequest.class.getSimpleName() + "{groupId: "+ groupId + "fileIds: "
                + fileIds.toString() + "targetGroupId: " + targetGroupId + "targetParentId: "
                + targetParentId + "}";
    }
}
