/*
 * Fetches one group's details by id from the server and stores the GroupInfo as the task result.
 * Success is judged only by whether response.data is non-null, not by isOk. When the data is null,
 * the call throws QingApiError with the response's result and message.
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

public class GetGroupInfoTask extends UserTask {
    /**
     * Group id sent to getGroupInfo; it is not checked for null or empty here.
     */
    private String mGroupId ;
    public GetGroupInfoTask(String groupId){
        mGroupId = groupId;
    }
    @Override
    protected int getExecuteType() {
        return TaskDef.EXECUTE_NEUTRAL;
    }

    @Override
    protected void onExecute(String dbName, Session session) throws QingException {
        ApiResponse<GroupInfo> response = QingAPI.getGroupInfo(dbName, session,mGroupId);
         if(response==null){
             QingLog.d("QingAPI getGroupInfo fail, result = null");
         }

         GroupInfo groupInfo = response.data;

         if(groupInfo == null){
            QingLog.e("QingAPI getGroupInfo fail, result = %s, msg = %s", response.result, response.msg);
            throw new QingApiError(response.result, response.msg);
         }
        setData(groupInfo);
    }
}
