/*
 * Moves a set of files from one group to a target group and parent folder on the server. The given
 * fids are first mapped to server file ids; if none map, the task returns without calling the
 * server. A failure is reported from the first entry of the per-file fail list in the response or,
 * when that list is empty, from the response's overall result. The task sets no result data.
 */
package cn.norvavio.qing.sdk.cloud.task.tasks;

import cn.norvavio.qing.sdk.QingAPI;
import cn.norvavio.qing.sdk.cloud.file.FileOperator;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.cloud.task.UserTask;
import cn.norvavio.qing.sdk.data.FailInfo;
import cn.norvavio.qing.sdk.exception.QingApiError;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.net.ApiResponse;
import cn.norvavio.qing.sdk.session.Session;

import java.util.ArrayList;

public class MoveFilesTask extends UserTask {

    private String mGroupId;
    private String[] mFids;
    private String mTargetGroupId;
    private String mTargetParentId;

    public MoveFilesTask(String groupId, String[] fids, String targetGroupId,
            String targetParentId) {

        this.mGroupId = groupId;
        mFids = fids;
        this.mTargetGroupId = targetGroupId;
        this.mTargetParentId = targetParentId;
    }

    @Override
    protected int getExecuteType() {
        return TaskDef.EXECUTE_NEUTRAL;
    }

    @Override
    protected void onExecute(String server, Session session) throws QingException {
        QingLog.d("MoveFilesTask.onExecute() beign.");

        // Only the ids this mapping returns are sent to the server. A null or empty mapping ends
        // the task with no error and no move.
        ArrayList<String> fileIds = FileOperator.fids2FileIds(server, session.getUserId(), mFids);
        if (fileIds == null || fileIds.isEmpty()) {
            QingLog.d("MoveFilesTask.onExecute() end.");
            return ;
        }

        ApiResponse response = QingAPI.moveFiles(server, session, mGroupId, fileIds.toArray(
                new String[0]), mTargetGroupId, mTargetParentId);

        // The cast treats the move response's data as a list of FailInfo entries, or null.
        @SuppressWarnings("unchecked")
        ArrayList<FailInfo> failList = (ArrayList<FailInfo>) response.data;
        if (failList == null || failList.isEmpty()) {
            if (!response.isOk()) {
                QingLog.e("QingAPI.moveFiles fail, result = %s, msg = %s.",
                        response.result, response.msg);
                throw new QingApiError(response.result, response.msg);
            }
        } else {
            // Only the first failed entry's code and message are thrown; any further entries in
            // the list are not reported.
            FailInfo failItem = failList.get(0);
            QingLog.e("QingAPI.moveFiles fail, failList != null, result = %s, msg = %s.",
                    response.result, response.msg);
            throw new QingApiError(failItem.result, failItem.msg);
        }

        QingLog.d("MoveFilesTask.onExecute() end.");
    }

}
