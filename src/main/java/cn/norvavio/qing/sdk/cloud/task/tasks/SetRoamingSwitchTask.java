/*
 * Turns the user's roaming switch on or off on the server. Only after the server accepts the
 * change does it copy the value into the local SDK config, where SaveFileTask checks it before
 * creating a roaming record.
 */
package cn.norvavio.qing.sdk.cloud.task.tasks;

import cn.norvavio.qing.sdk.QingAPI;
import cn.norvavio.qing.sdk.QingSdk;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.cloud.task.UserTask;
import cn.norvavio.qing.sdk.exception.QingApiError;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.net.ApiResponse;
import cn.norvavio.qing.sdk.session.Session;

public class SetRoamingSwitchTask extends UserTask {
    private boolean mIsOpen;

    public SetRoamingSwitchTask(boolean isOpen) {
        mIsOpen = isOpen;
    }

    @Override
    protected int getExecuteType() {
        return TaskDef.EXECUTE_NEUTRAL;
    }

    /**
     * Every switch request uses this same fixed sequential key, whether it opens or closes
     * roaming.
     */
    @Override
    public String getSequentialKey() {
        return "SetRoamingSwitchTask";
    }

    @Override
    public boolean needSequential() {
        return true;
    }

    @Override
    protected void onExecute(String clientId, Session session) throws QingException {
        QingLog.d("SetRoamingSwitchTask.onExecute() beign.");

        ApiResponse resp = QingAPI.setRoamingSwitch(clientId, session, mIsOpen);
        // On rejection the local config is left untouched, and QingApiError carries the server
        // result and message.
        if (!resp.isOk()) {
            QingLog.e("QingAPI.setRoamingSwitch fail, result = %s, msg = %s.", resp.result, resp.msg);
            throw new QingApiError(resp.result, resp.msg);
        }

        QingSdk.getConfig().setRoamingEnabled(session.getUserId(), mIsOpen);

        QingLog.d("SetRoamingSwitchTask success = %b", mIsOpen);
        QingLog.d("SetRoamingSwitchTask.onExecute() end.");
    }
}
