/*
 * Renames a group or changes its event-alert value on the server, and returns the updated
 * GroupInfo. Success is judged by whether the response carries GroupInfo data, not by the
 * response's ok flag.
 */
package cn.norvavio.qing.sdk.cloud.task.tasks;

import cn.norvavio.qing.sdk.QingAPI;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.cloud.task.UserTask;
import cn.norvavio.qing.sdk.data.v3.GroupInfo;
import cn.norvavio.qing.sdk.exception.QingApiError;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.net.ApiResponse;
import cn.norvavio.qing.sdk.session.Session;

public class ModifyGroupTask extends UserTask {
    private String mGroupId;
    private String mNewName;
    private String mEventAlert;

    public ModifyGroupTask(String groupId, String newName, String eventAlert) {
        this.mGroupId = groupId;
        this.mNewName = newName;
        this.mEventAlert = eventAlert;
    }

    @Override
    protected int getExecuteType() {
        return TaskDef.EXECUTE_NEUTRAL;
    }

    @Override
    protected void onExecute(String server, Session session) throws QingException {
        // The new name and alert value are passed as given; the task neither checks them nor skips
        // the call when both are null.
        ApiResponse response = QingAPI.modifyGroup(server, session, mGroupId, mNewName, mEventAlert);

        GroupInfo data = (GroupInfo) response.data;
        // Failure is decided only by missing data, and isOk is not consulted at any point in this
        // method.
        if (data == null) {
            QingLog.e("QingAPI modifyGroup fail, result = %s, msg = %s",
                    response.result, response.msg);
            throw new QingApiError(response.result, response.msg);
        }

        setData(data);
    }
}
