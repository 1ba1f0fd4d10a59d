/*
 * Lists all user resources of one type as a list of ResourceInfo. onExecute runs as a neutral task
 * and asks QingAPI.dirUserResource for the type's listing. It treats a null data payload as
 * failure and throws QingApiError with the server's result and message. Otherwise the list becomes
 * the task's data.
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

import java.util.ArrayList;

/**
 * @class The task to get directory info of specified resource type.
 */
public class DirUserResourceTask extends UserTask {
    private String mType;

    public DirUserResourceTask(String type) {
        mType = type;
    }

    @Override
    protected int getExecuteType() {
        return TaskDef.EXECUTE_NEUTRAL;
    }

    @Override
    protected void onExecute(String fileId, Session session) throws QingException {
        QingLog.d("DirUserResourceTask.onExecute() begin.");

        ApiResponse response = QingAPI.dirUserResource(fileId, session, mType);
        // The payload is assumed to be an ArrayList of ResourceInfo; any other non-null type fails
        // here with ClassCastException.
        @SuppressWarnings("unchecked")
        ArrayList<ResourceInfo> infos = (ArrayList<ResourceInfo>) response.data;
        // Only null data counts as failure; an empty list is a success that sets empty data and
        // logs length 0.
        if (infos == null) {
            QingLog.e("QingAPI.dirUserResource fail, result = %s, msg = %s.",
                    response.result, response.msg);
            throw new QingApiError(response.result, response.msg);
        }
        setData(infos);
        QingLog.d("task success, data length = %d.", infos.size());

        QingLog.d("DirUserResourceTask.onExecute end.");
    }
}
