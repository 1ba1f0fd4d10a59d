/*
 * Reports true if any of the given file ids is a temporary file according to
 * FileOperator.isTmpFile, stopping at the first match. An empty list gives false.
 */
package cn.norvavio.qing.sdk.cloud.task.tasks;

import cn.norvavio.qing.sdk.cloud.file.FileOperator;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.cloud.task.UserTask;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.session.Session;

import java.util.List;

public class HasTmpFileTask extends UserTask {
	/**
	 * Held as passed to the constructor; a null list would throw NullPointerException when the
	 * for-each loop starts.
	 */
	private List<String> mFids;
	
	public HasTmpFileTask(List<String> fids) {
		mFids = fids;
	}

	@Override
	protected int getExecuteType() {
		return TaskDef.EXECUTE_NEUTRAL;
	}

	@Override
	protected void onExecute(String userServer, Session session)
			throws QingException {
		QingLog.d("HasTmpFileTask.onExecute() begin.");
		
		boolean data = false;
		for (String fid : mFids) {
			if (FileOperator.isTmpFile(userServer, session, fid)) {
				data = true;
				break;
			}
		}
		
		setData(data);
		QingLog.d("HasTmpFileTask.onExecute() end");
	}

}
