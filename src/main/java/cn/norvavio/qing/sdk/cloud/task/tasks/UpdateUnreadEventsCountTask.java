package cn.norvavio.qing.sdk.cloud.task.tasks;

import cn.norvavio.qing.sdk.QingAPI;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.cloud.task.UserTask;
import cn.norvavio.qing.sdk.data.events.Statusinfo;
import cn.norvavio.qing.sdk.exception.QingApiError;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.exception.QingParseException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.net.ApiResponse;
import cn.norvavio.qing.sdk.session.Session;

import org.json.JSONException;

/**
 * Marks the events read up to a cursor: the shared files' and those of the given groups.
 */
public class UpdateUnreadEventsCountTask extends UserTask {
    private final long mCursor;
    private final String[] mGroupIds;

    public UpdateUnreadEventsCountTask(long cursor, String[] groupIds) {
        mCursor = cursor;
        mGroupIds = groupIds;
    }

    @Override
    protected int getExecuteType() {
        return TaskDef.EXECUTE_NEUTRAL;
    }

    @Override
    protected void onExecute(String server, Session session) throws QingException {
        ApiResponse<Statusinfo> response;
        try {
            response = QingAPI.updataUnreadEventsCount(server, session, mCursor, mGroupIds);
        } catch (JSONException e) {
            throw new QingParseException(e);
        }
        if (!response.isOk()) {
            QingLog.e("QingAPI.updataUnreadEventsCount fail, result = %s, msg = %s.", response.result, response.msg);
            throw new QingApiError(response.result, response.msg);
        }
        setData(response.data);
    }
}
