/*
 * Asks the server to delete one device by id. A response that is not OK is logged and thrown as
 * QingApiError with its result and message, and no data is set on success.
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

/**
 * 类说明: 删除设备的任务
 */
public class DeleteDeviceTask extends UserTask {

    private String mDeviceId;

    public DeleteDeviceTask(String id) {
        mDeviceId = id;
    }

    @Override
    protected int getExecuteType() {
        return TaskDef.EXECUTE_NEUTRAL;
    }

    @Override
    protected void onExecute(String server, Session session) throws QingException {
        QingLog.d("DeleteDeviceTask.onExecute() begin.");
        // The device id is passed as given; the constructor does not check it for null or empty.
        ApiResponse response = QingAPI.deleteDevice(server, session, mDeviceId);
        if (!response.isOk()) {
            QingLog.e("QingAPI.deleteDevice fail, result = %s, msg = %s",
                    response.result, response.msg);
            throw new QingApiError(response.result, response.msg);
        }

        QingLog.d("DeleteDeviceTask.onExecute() end.");
    }
}
