/*
 * Fetches join information for one group and stores the GroupJoinInfo as the task result. As in
 * the group info lookup, a response counts as failed only when its data is null; then the result
 * code and message are logged and thrown as QingApiError.
 */
package cn.norvavio.qing.sdk.cloud.task.tasks;

import cn.norvavio.qing.sdk.QingAPI;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.cloud.task.UserTask;
import cn.norvavio.qing.sdk.data.GroupJoinInfo;
import cn.norvavio.qing.sdk.exception.QingApiError;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.net.ApiResponse;
import cn.norvavio.qing.sdk.session.Session;

public class GetGroupJoinInfoTask extends UserTask{

    private String mGroupId;

    public GetGroupJoinInfoTask(String groupId){
        mGroupId = groupId;
    }

    @Override
    protected int getExecuteType() {
        return TaskDef.EXECUTE_NEUTRAL;
    }

    @Override
    protected void onExecute(String dbName, Session session) throws QingException {

        ApiResponse<GroupJoinInfo> response = QingAPI.getGroupJoinInfo(dbName , session ,mGroupId);

        GroupJoinInfo info = response.data;

        // isOk is not consulted, so a response that carries data is accepted whatever its result
        // field says.
        if(info == null){
            QingLog.e("QingAPI getGroupJoinInfo fail, result = %s, msg = %s", response.result, response.msg);
            throw new QingApiError(response.result, response.msg);
        }

        setData(info);
    }
}
