/*
 * Fetches every group the session user belongs to in one server call and stores the response data
 * as the task result. A non-ok response is logged with its result and message and thrown as
 * QingApiError, so setData runs only on success.
 */
package cn.norvavio.qing.sdk.cloud.task.tasks;

import cn.norvavio.qing.sdk.QingAPI;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.cloud.task.UserTask;
import cn.norvavio.qing.sdk.exception.QingApiError;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.net.ApiResponse;
import cn.norvavio.qing.sdk.session.Session;

import java.util.ArrayList;

public class GetMyGroupTask extends UserTask{

    @Override
    protected int getExecuteType() {
        return TaskDef.EXECUTE_NEUTRAL;
    }

    @Override
    protected void onExecute(String dbName, Session session) throws QingException {
        QingLog.d("GetMyGroupTask.onExecute() begin.");

        ApiResponse response = QingAPI.getMyAllGroups(dbName, session);
        if(!response.isOk()){
            QingLog.e("QingAPI.getMyAllGroups() fail, result = %s, msg = %s", response.result, response.msg);
            throw new QingApiError(response.result, response.msg);
        }

        setData(response.data);
        // The size log reads data as an ArrayList; setData has already stored it before this cast.
        QingLog.d("task success, data length = %d.", ((ArrayList) response.data).size());
        QingLog.d("GetMyGroupTask.onExecute() end.");
    }
}
