package cn.norvavio.qing.sdk.cloud.task.tasks;

import cn.norvavio.qing.sdk.cloud.task.UserTask;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.session.Session;

/**
 * Holds listing arguments for a parent id: a filter, paging by offset and count, and ordering.
 */
public class ListFilesTask extends UserTask {
	private String mParentid;
	private String mFilter;
	private Long mOffset;
	private Long mCount;
	private String mOrderby;
	private String mOrder;
	
	public ListFilesTask(String parentid, String filter, Long offset,
			Long count, String orderby, String order) {
		mParentid = parentid;
		mFilter = filter;
		// Offset and count are boxed Longs, so they may be stored as null.
		mOffset = offset;
		mCount = count;
		mOrderby = orderby;
		mOrder = order;
	}

	@Override
	protected int getExecuteType() {
		return 1;
	}

	@Override
	protected void onExecute(String userServer, Session session)
			throws QingException {
		
	}

}
