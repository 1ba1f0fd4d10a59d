/*
 * Fetches the metadata of one user resource, chosen by type and name. onExecute runs as a neutral
 * task and calls QingAPI.getUserResource. A null data payload is treated as failure and raised as
 * QingApiError with the server's result and message. Otherwise the ResourceInfo becomes the task's
 * data.
 */
package cn.norvavio.qing.sdk.cloud.task.userresource;

import cn.norvavio.qing.sdk.QingAPI;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.cloud.task.UserTask;
import cn.norvavio.qing.sdk.data.ResourceInfo;
import cn.norvavio.qing.sdk.exception.QingApiError;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.net.ApiResponse;
import cn.norvavio.qing.sdk.session.Session;

/**
 * @class The task getting specified user resource.
 */
public class GetUserResourceTask extends UserTask {
    private String mType;
    private String mName;

    public GetUserResourceTask(String type, String name) {
        mType = type;
        mName = name;
    }

    @Override
    protected int getExecuteType() {
        return TaskDef.EXECUTE_NEUTRAL;
    }

    @Override
    protected void onExecute(String fileId, Session session) throws QingException {
        QingLog.d("GetUserResourceTask.onExecute() beign.");

        ApiResponse response = QingAPI.getUserResource(fileId, session, mType, mName);
        // The payload is cast to ResourceInfo; a non-null payload of another type would throw
        // ClassCastException here.
        ResourceInfo info = (ResourceInfo) response.data;
        // Failure is detected from missing data rather than from the result code.
        if (info == null) {
            QingLog.e("QingAPI.getUserResource fail, result = %s, msg = %s.",
                    response.result, response.msg);
            throw new QingApiError(response.result, response.msg);
        }
        setData(info);
        QingLog.d("task success, data = %s.", info.name);

        QingLog.d("GetUserResourceTask.onExecute() end.");
    }
}
