/*
 * Sets or clears the favourite flag on a roaming record on the server. It then updates the locally
 * kept roaming list with the record the server returns, and hands that record back as a
 * RoamingRecord. Records whose id is local are rejected: the constructor leaves the id null for
 * them, and onExecute throws before any network call.
 */
package cn.norvavio.qing.sdk.cloud.task.tasks;

import cn.norvavio.qing.sdk.QingAPI;
import cn.norvavio.qing.sdk.cloud.roaminglist.RoamingListOperator;
import cn.norvavio.qing.sdk.cloud.roaminglist.RoamingRecord;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.cloud.task.UserTask;
import cn.norvavio.qing.sdk.data.RoamingInfo;
import cn.norvavio.qing.sdk.exception.QingApiError;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.net.ApiResponse;
import cn.norvavio.qing.sdk.session.Session;
import cn.norvavio.qing.sdk.util.Util;

public class MarkFavoriteRoamingRecordTask extends UserTask {

    private String mRoamingid;
    private boolean mIsFavorite;

    public MarkFavoriteRoamingRecordTask(String roamingid, boolean isFavorite) {

        // Leaving mRoamingid null is how a local record is marked; onExecute checks for that null
        // and throws.
        if (!Util.isLocalId(roamingid)) {
            this.mRoamingid = roamingid;
        }

        this.mIsFavorite = isFavorite;
    }

    @Override
    protected int getExecuteType() {
        return TaskDef.EXECUTE_NEUTRAL;
    }

    @Override
    protected void onExecute(String server, Session session) throws QingException {
        QingLog.d("MarkFavoriteRoamingRecordTask.onExecute() begin.");

        if (mRoamingid == null) {
            throw new QingException("local roaming record can not mark as favorite.");
        }

        // Only the id and the favourite flag are given; the three remaining arguments are passed
        // as null.
        ApiResponse response = QingAPI.updateRoamingFileInfo(
                server, session, mRoamingid, mIsFavorite, null, null, null);

        if (!response.isOk()) {
            QingLog.e("QingAPI.updateRoamingFileInfo fail, result = %s, msg = %s.",
                    response.result, response.msg);
            throw new QingApiError(response.result, response.msg);
        }

        RoamingInfo data = (RoamingInfo) response.data;
        // The local roaming list is updated from the server's returned record before the task's
        // result is set.
        RoamingListOperator.updateItem(server, session, data);

        RoamingRecord roamingRecord = RoamingRecord.from(data);
        setData(roamingRecord);
        QingLog.d("MarkFavoriteRoamingRecordTask.onExecute() end.");
    }
}
