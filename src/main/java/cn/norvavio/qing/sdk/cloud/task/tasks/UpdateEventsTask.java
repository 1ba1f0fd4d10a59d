package cn.norvavio.qing.sdk.cloud.task.tasks;

import cn.norvavio.qing.sdk.QingAPI;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.cloud.task.UserTask;
import cn.norvavio.qing.sdk.data.events.Statusinfo;
import cn.norvavio.qing.sdk.exception.QingApiError;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.net.ApiResponse;
import cn.norvavio.qing.sdk.session.Session;

/**
 * Reads the unread-events state of the user's groups and shares.
 */
public class UpdateEventsTask extends UserTask {

    @Override
    protected int getExecuteType() {
        return TaskDef.EXECUTE_NEUTRAL;
    }

    @Override
    protected void onExecute(String server, Session session) throws QingException {
        ApiResponse<Statusinfo> response = QingAPI.updateUnreadEventsInfo(server, session);
        if (!response.isOk()) {
            QingLog.e("QingAPI.updateUnreadEventsInfo fail, result = %s, msg = %s.", response.result, response.msg);
            throw new QingApiError(response.result, response.msg);
        }
        setData(response.data);
    }
}
