/*
 * Deletes one user resource, identified by type and name, with a single API call. onExecute runs
 * as a neutral task and passes the task's file id and session to QingAPI.deleteUserResource. Any
 * response that is not ok is turned into a QingApiError carrying the server's result and message.
 * On success no data is set, so callers learn the outcome only from whether the task failed.
 */
package cn.norvavio.qing.sdk.cloud.task.userresource;

import cn.norvavio.qing.sdk.QingAPI;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.cloud.task.UserTask;
import cn.norvavio.qing.sdk.exception.QingApiError;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.net.ApiResponse;
import cn.norvavio.qing.sdk.session.Session;

/**
 * @class The task deleting user resource.
 */
public class DeleteUserResourceTask extends UserTask {
    private String mType;
    private String mName;

    public DeleteUserResourceTask(String type, String name) {
        mType = type;
        mName = name;
    }

    @Override
    protected int getExecuteType() {
        return TaskDef.EXECUTE_NEUTRAL;
    }

    @Override
    protected void onExecute(String fileId, Session session) throws QingException {
        QingLog.d("DeleteUserResourceTask.onExecute() begin.");

        ApiResponse response = QingAPI.deleteUserResource(fileId, session, mType, mName);
        // Failure is judged by isOk, not by the response data.
        if (!response.isOk()) {
            QingLog.e("QingAPI.deleteUserResource fail, result = %s, msg = %s.",
                    response.result, response.msg);
            throw new QingApiError(response.result, response.msg);
        }

        QingLog.d("DeleteUserResourceTask.onExecute() end.");
    }
}
