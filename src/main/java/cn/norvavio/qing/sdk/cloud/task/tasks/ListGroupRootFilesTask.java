/*
 * Fetches one page of the root files of a group from the server and sets the response data
 * unchanged as the task data. A non-ok response is logged and thrown as QingApiError.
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

public class ListGroupRootFilesTask extends UserTask {
	private String mGroupid;
	private String mFilter;
	private Long mOffset;
	private Long mCount;
	private String mOrderby;
	private String mOrder;
	
	public ListGroupRootFilesTask(String groupid, String filter, Long offset,
			Long count, String orderby, String order) {
		mGroupid = groupid;
		mFilter = filter;
		mOffset = offset;
		mCount = count;
		mOrderby = orderby;
		mOrder = order;
	}

	@Override
	protected int getExecuteType() {
		return TaskDef.EXECUTE_NEUTRAL;
	}

	@Override
	protected void onExecute(String userServer, Session session)
			throws QingException {
		QingLog.d("ListGroupRootFilesTask.onExecute() begin.");
		
		// The arguments mirror the folder listing, but the group id takes the place of a parent
		// folder id.
		ApiResponse response = QingAPI.getGroupFiles(userServer,
				session, mGroupid, mFilter, mOffset, mCount, mOrderby, mOrder);
		
		if (response.isOk()) {
			setData(response.data);
			// The log line casts response.data to a raw ArrayList only to report how many entries
			// came back.
			QingLog.d("task success, data length = %d.", ((ArrayList) response.data).size());
		} else {
			QingLog.e("QingAPI.getGroupFiles fail, result = %s, msg = %s.", response.result, response.msg);
			throw new QingApiError(response.result, response.msg);
		}
		
		QingLog.d("ListGroupRootFilesTask.onExecute() end.");
	}

}
