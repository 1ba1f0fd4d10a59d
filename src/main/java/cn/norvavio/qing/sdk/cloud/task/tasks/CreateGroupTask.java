/*
 * Creates a group of type "team" with the given name and stores the returned data as the task's
 * result. A null or empty name makes the task finish without a request, without an error and
 * without data.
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
 * 类说明: 创建团队的任务
 */
public class CreateGroupTask extends UserTask {
    private String mName;

    public CreateGroupTask(String name) {
        mName = name;
    }

    @Override
    protected int getExecuteType() {
        return TaskDef.EXECUTE_NEUTRAL;
    }

    @Override
    protected void onExecute(String server, Session session) throws QingException {
        if (mName != null && !mName.isEmpty()) {
            QingLog.d("CreateGroupTask.onExecute() begin.");
            // Uses getServer and getSession instead of the method's parameters.
            ApiResponse response = QingAPI.createGroup(getServer(), getSession(), mName, "team");
            // Success is judged by non-null data rather than by the result code.
            if (response.data == null) {
                QingLog.e("QingAPI.CreateGroupTask fail, result = %s, msg = %s.",
                        response.result, response.msg);
                throw new QingApiError(response.result, response.msg);
            }
            setData(response.data);
            QingLog.d("CreateGroupTask.onExecute() end.");
        }
    }
}
