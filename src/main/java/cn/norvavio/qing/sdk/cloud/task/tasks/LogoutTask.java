/*
 * Ends the account session on the account server for the current session's sid, and throws when
 * the server reports failure. It sets no result data, so success shows only as a normal return.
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

public class LogoutTask extends UserTask {
    @Override
    protected int getExecuteType() {
        return TaskDef.EXECUTE_NEUTRAL;
    }

    @Override
    protected void onExecute(String server, Session session) throws QingException {
        QingLog.d("LogoutTask.onExecute() begin.");
        // The account server comes from the global SDK config, so the server argument passed to
        // onExecute is not used by this task.
        ApiResponse response = AccountAPI.logout(QingSdk.getAccountServer(),
                session.getWpsSid());

        if (!response.isOk()) {
            QingLog.e("AccountAPI.logout fail, result = %s, msg = %s.",
                    response.result, response.msg);
            // Only the result code is carried into the error; the message is logged but not
            // thrown.
            throw new AccountApiError(response.result);
        }

        QingLog.d("LogoutTask.onExecute() end.");
    }
}
