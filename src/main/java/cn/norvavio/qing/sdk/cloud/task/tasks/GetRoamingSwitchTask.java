/*
 * Asks the server for the current user's info by the session's own user id and publishes its
 * roamingswitch flag as the task data. A non-ok response is logged and rethrown as QingApiError,
 * so no data is set on failure.
 */
package cn.norvavio.qing.sdk.cloud.task.tasks;

import cn.norvavio.qing.sdk.QingAPI;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.cloud.task.UserTask;
import cn.norvavio.qing.sdk.data.QingUserInfo;
import cn.norvavio.qing.sdk.exception.QingApiError;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.net.ApiResponse;
import cn.norvavio.qing.sdk.session.Session;

public class GetRoamingSwitchTask extends UserTask {
	@Override
	protected int getExecuteType() {
		return TaskDef.EXECUTE_NEUTRAL;
	}

	@Override
	protected void onExecute(String userServer, Session session)
			throws QingException {
		QingLog.d("GetRoamingSwitchTask.onExecute() begin.");
		
		ApiResponse response = QingAPI.getUserById(userServer, session, session.getUserId());
		if (response.isOk()) {
			// The boolean is read from the same cast response twice, once for setData and once for
			// the log line.
			setData(((QingUserInfo)response.data).roamingswitch);
			QingLog.d("task success, data = %b.", ((QingUserInfo)response.data).roamingswitch);
		} else {
			QingLog.e("QingAPI.getUserById() fail, result = %s, msg = %s", response.result, response.msg);
			throw new QingApiError(response.result, response.msg);
		}
		
		QingLog.d("GetRoamingSwitchTask.onExecute() end.");
	}

}
