/*
 * Sends a CD key to the account server taken from QingSdk, not a per-task server. A failed
 * response is logged and thrown as AccountApiError with the result code; on success the response
 * data becomes the task's result.
 */
package cn.norvavio.qing.sdk.cloud.task.tasks;

import cn.norvavio.qing.sdk.AccountAPI;
import cn.norvavio.qing.sdk.QingSdk;
import cn.norvavio.qing.sdk.cloud.task.Task;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.exception.AccountApiError;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.net.ApiResponse;

/**
 * 类说明: 验证CdKey的任务
 */
public class CheckCdKeyTask extends Task {

    private final String mCdKey;

    public CheckCdKeyTask(String cdKey) {
        mCdKey = cdKey;
    }

    @Override
    protected int getExecuteType() {
        return TaskDef.EXECUTE_NEUTRAL;
    }

    @Override
    protected void onExecute() throws QingException {
        QingLog.d("CheckCdKeyTask.onExecute() begin.");

        ApiResponse response = AccountAPI.checkCdKey(QingSdk.getAccountServer(), mCdKey);
        if (!response.isOk()) {
            QingLog.e("AccountAPI.checkCdKey fail, result = %s, msg = %s.",
                    response.result, response.msg);
            throw new AccountApiError(response.result);
        }
        // Only reached when isOk is true, so callers see data only for a successful check.
        setData(response.data);

        QingLog.d("CheckCdKeyTask.onExecute() end.");
    }
}
