/*
 * Fetches one page of files under a parent folder from the server, passing the filter, paging and
 * ordering arguments unchanged to QingAPI.getFiles. It parses the "files" array of the response
 * into FileInfo objects as the task data. An API failure is thrown as QingApiError and a JSON
 * problem as QingParseException.
 */
package cn.norvavio.qing.sdk.cloud.task.tasks;

import cn.norvavio.qing.sdk.QingAPI;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.cloud.task.UserTask;
import cn.norvavio.qing.sdk.data.FileInfo;
import cn.norvavio.qing.sdk.exception.QingApiError;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.exception.QingParseException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.net.ApiResult;
import cn.norvavio.qing.sdk.session.Session;

import org.json.JSONException;

public class ListFilesTask extends UserTask {
	private String mParentid;
	private String mFilter;
	/**
	 * Offset and count are boxed Long values and are forwarded to QingAPI.getFiles unchanged.
	 */
	private Long mOffset;
	private Long mCount;
	private String mOrderby;
	private String mOrder;
	
	public ListFilesTask(String parentid, String filter, Long offset,
			Long count, String orderby, String order) {
		mParentid = parentid;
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
		QingLog.d("ListFilesTask.onExecute() begin.");

		ApiResult result = QingAPI.getFiles(userServer, session, mParentid, mFilter, mOffset, mCount, mOrderby, mOrder);
		if (!result.isOk()) {
			QingLog.e("QingAPI.getFiles fail, result = %s, msg = %s.", result.result, result.msg);
			throw new QingApiError(result.result, result.msg);
		}
		// The folder's files come as "files".
		try {
			// The org.json getJSONArray throws JSONException when "files" is absent or not an
			// array, and that is rethrown as QingParseException.
			setData(FileInfo.fromJsonArray(result.data.getJSONArray("files")));
		} catch (JSONException e) {
			throw new QingParseException(e);
		}

		QingLog.d("ListFilesTask.onExecute() end.");
	}

}
