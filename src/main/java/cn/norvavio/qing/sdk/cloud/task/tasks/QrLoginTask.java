/*
 * Logs in with a QR code by sending the code and the app key pair to the given server, and returns
 * the response data. It extends Task rather than UserTask, and its onExecute takes no server or
 * session, so the server is held in a field.
 */
package cn.norvavio.qing.sdk.cloud.task.tasks;

import cn.norvavio.qing.sdk.QingAPI;
import cn.norvavio.qing.sdk.cloud.task.Task;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.exception.QingApiError;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.net.ApiResponse;
import cn.norvavio.qing.sdk.session.AppKeyPair;

public class QrLoginTask extends Task {

    private final String mServer;
    private final AppKeyPair mKeyPair;
    private final String mQrcode;

    public QrLoginTask(String server, AppKeyPair keyPair, String qrcode) {
        this.mServer = server;
        this.mKeyPair = keyPair;
        this.mQrcode = qrcode;
    }

    @Override
    protected int getExecuteType() {
        return TaskDef.EXECUTE_NEUTRAL;
    }

    @Override
    protected void onExecute() throws QingException {
        QingLog.d("QrLoginTask.onExecute() begin.");
        ApiResponse response = QingAPI.loginByQrcode(mServer, mKeyPair, mQrcode);
        if (!response.isOk()) {
            QingLog.e("QingAPI.loginByQrcode fail, result = %s, msg = %s.",
                    response.result, response.msg);
            // On failure both the result code and the message go into the error, and no data is
            // set.
            throw new QingApiError(response.result, response.msg);
        }

        setData(response.data);
        QingLog.d("QrLoginTask.onExecute() end.");
    }
}
