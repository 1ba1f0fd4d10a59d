/*
 * Copies files from one group into a target group and parent folder. The given fids are first
 * turned into server file ids through FileOperator. If that yields null or an empty list, no
 * request is sent and the task ends without error. The response is checked for per-file failures
 * before its overall status.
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

/**
 * 类说明: 复制文件任务
 */
public class CopyFilesTask extends UserTask {
    private String mGroupId;
    private String[] mFids;
    private String mTargetGroupId;
    private String mTargetParentId;

    public CopyFilesTask(String groupId, String[] fids, String targetGroupId, String targetParentId) {
        mGroupId = groupId;
        mFids = fids;
        mTargetGroupId = targetGroupId;
        mTargetParentId = targetParentId;
    }

    @Override
    protected int getExecuteType() {
        return TaskDef.EXECUTE_NEUTRAL;
    }

    @Override
    protected void onExecute(String server, Session session) throws QingException {
        QingLog.d("CopyFilesTask.onExecute() begin.");

        // The fids are resolved for this server and user; the API call receives only the ids this
        // returns.
        ArrayList<String> fileIds = FileOperator.fids2FileIds(server, session.getUserId(), mFids);
        if (fileIds != null && !fileIds.isEmpty()) {
            ApiResponse response = QingAPI.copyFiles(server, session, mGroupId, mTargetGroupId,
                    mTargetParentId, fileIds.toArray(new String[0]));
            // response.data is read as the list of per-file failures; this is an unchecked cast,
            // and null means none were listed.
            ArrayList<FailInfo> failList = (ArrayList<FailInfo>) response.data;
            // Any listed failure fails the whole task even if isOk is true, and only the first
            // entry's result and message are reported.
            if (failList != null && !failList.isEmpty()) {
                FailInfo failInfo = failList.get(0);
                QingLog.e("QingAPI.copyFiles() fail, failList != null, result = %s, msg = %s",
                        failInfo.result, failInfo.msg);
                throw new QingApiError(failInfo.result, failInfo.msg);
            } else if (!response.isOk()) {
                QingLog.e("QingAPI.copyFiles() fail, result = %s, msg = %s",
                        response.result, response.msg);
                throw new QingApiError(response.result, response.msg);
            }
        }

        QingLog.d("CopyFilesTask.onExecute() end");
    }
}
