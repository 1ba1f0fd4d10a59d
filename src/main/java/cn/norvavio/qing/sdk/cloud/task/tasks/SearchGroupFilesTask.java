/*
 * Same flow as a plain file search, but scoped to one group id. The result list is stored with
 * setData without conversion, and paging and sort arguments go to the server as given. Runs as a
 * neutral task, not a transfer.
 */
package cn.norvavio.qing.sdk.cloud.task.tasks;

import cn.norvavio.qing.sdk.QingAPI;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.cloud.task.UserTask;
import cn.norvavio.qing.sdk.exception.QingApiError;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.net.ApiResponse;
import cn.norvavio.qing.sdk.session.Session;

import java.util.ArrayList;

public class SearchGroupFilesTask extends UserTask {
    private final String mGroupId;

    private final String mSearchName;
    private final String[] mExts;
    private final Long mOffset;
    private final Long mCount;
    private final String mOrderBy;
    private final String mOrder;

    public SearchGroupFilesTask(String groupid, String name, String[] exts, Long offset, Long count, String orderBy, String order) {
        mGroupId = groupid;
        mSearchName = name;
        mExts = exts;
        mOffset = offset;
        mCount = count;
        mOrderBy = orderBy;
        mOrder = order;
    }

    @Override
    protected int getExecuteType() {
        return TaskDef.EXECUTE_NEUTRAL;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onExecute(String clientId, Session session) throws QingException {
        ApiResponse resp = QingAPI.searchGroupFiles(clientId, session, mGroupId, mSearchName, mExts, mOffset, mCount, mOrderBy, mOrder);

        // Null data means failure and is thrown as QingApiError with the server's result code and
        // message, without logging; an empty list is returned as data.
        ArrayList data = (ArrayList) resp.data;
        if (data == null) {
            throw new QingApiError(resp.result, resp.msg);
        }

        setData(data);
    }
}
