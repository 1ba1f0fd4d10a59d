/*
 * Runs a single file-name search on the server and stores the raw result list with setData for the
 * caller. The extension filter, the sort field and direction, and the nullable Long offset and
 * count are passed through unchanged.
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

public class SearchFilesTask extends UserTask {
    private final String mSearchName;
    private final String[] mExts;
    private final Long mOffset;
    private final Long mCount;
    private final String mOrderBy;
    private final String mOrder;

    public SearchFilesTask(String name, String[] exts, Long offset, Long count, String orderBy, String order) {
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
        ApiResponse resp = QingAPI.searchFiles(clientId, session, mSearchName, mExts, mOffset, mCount, mOrderBy, mOrder);

        // A null data field is the only failure test: the server result code and message are
        // logged and thrown as QingApiError, while an empty list counts as success.
        ArrayList data = (ArrayList) resp.data;
        if (data == null) {
            QingLog.e("QingAPI.searchFiles fail, result = %s, msg = %s.", resp.result, resp.msg);
            throw new QingApiError(resp.result, resp.msg);
        }

        setData(data);
    }
}
