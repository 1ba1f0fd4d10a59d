/*
 * Requests the user's license from the account server, using QingSdk.getAccountServer() and the
 * session's user id, and stores the response data as the task result. dbName is not used. On
 * failure the message is logged, but the AccountApiError thrown carries only the result code.
 */
package cn.norvavio.qing.sdk.cloud.task.tasks;

import cn.norvavio.qing.sdk.AccountAPI;
import cn.norvavio.qing.sdk.QingSdk;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.cloud.task.UserTask;
import cn.norvavio.qing.sdk.exception.AccountApiError;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.net.ApiResponse;
import cn.norvavio.qing.sdk.session.Session;

public class GetLicenseTask extends UserTask{

    @Override
    protected int getExecuteType() {
        return TaskDef.EXECUTE_NEUTRAL;
    }

    @Override
    protected void onExecute(String dbName, Session session) throws QingException {
        QingLog.d("GetLicenseTask.onExecute() begin.");
        ApiResponse response = AccountAPI.getLicense(QingSdk.getAccountServer(), session.getUserId());
        if (!response.isOk()) {
            QingLog.e("AccountAPI.getLicense fail, result = %s, msg = %s.", response.result, response.msg);
            throw new AccountApiError(response.result);
        }
        setData(response.data);
        QingLog.d("GetLicenseTask.onExecute() end.");
    }


}
