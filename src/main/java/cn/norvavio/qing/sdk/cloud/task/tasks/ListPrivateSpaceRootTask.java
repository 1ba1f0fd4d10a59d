/*
 * Fetches one page of the signed-in user's private-space file listing from the server and returns
 * the raw result data as the task's result. The constructor stores the query values unchanged.
 * onExecute passes them to the API call, throws when the result is not ok, and otherwise stores
 * the data with setData.
 */
package cn.norvavio.qing.sdk.cloud.task.tasks;

import cn.norvavio.qing.sdk.QingAPI;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.cloud.task.UserTask;
import cn.norvavio.qing.sdk.exception.QingApiError;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.net.ApiResult;
import cn.norvavio.qing.sdk.session.Session;

public class ListPrivateSpaceRootTask extends UserTask {

    private String mFilter;
    private Long mOffset;
    private Long mCount;
    private String mOrderby;
    private String mOrder;

    public ListPrivateSpaceRootTask(String filter, Long offset, Long count,
            String orderby, String order) {

        this.mFilter = filter;
        this.mOffset = offset;
        this.mCount = count;
        this.mOrderby = orderby;
        this.mOrder = order;
    }

    @Override
    protected int getExecuteType() {
        return TaskDef.EXECUTE_NEUTRAL;
    }

    @Override
    protected void onExecute(String server, Session session)
            throws QingException {
        QingLog.d("ListPrivateSpaceRootTask.onExecute() begin.");

        // The stored values are passed through exactly as the constructor received them, with no
        // checks here, so any nulls go to the API call as nulls.
        ApiResult result = QingAPI.getPrivateSpaceFiles(server, session, mFilter,
                mOffset, mCount, mOrderby, mOrder);
        if (!result.isOk()) {
            QingLog.e("QingAPI.getPrivateSpaceFiles() fail, result = %s, msg = %s.",
                    result.result, result.msg);
            // Throwing here skips setData, so a failed listing sets no result data.
            throw new QingApiError(result.result, result.msg);
        }

        setData(result.data);
        QingLog.d("ListPrivateSpaceRootTask.onExecute() end.");
    }
}
