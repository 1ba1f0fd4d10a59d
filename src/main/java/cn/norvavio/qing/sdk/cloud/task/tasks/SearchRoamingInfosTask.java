/*
 * Searches the user's roaming list on the server by file name, extensions and app type, paged by
 * offset and count with a sort-time argument. Each returned RoamingInfo is converted into a
 * RoamingRecord before the list is stored as task data. Failure is detected only through a null
 * data field.
 */
package cn.norvavio.qing.sdk.cloud.task.tasks;

import cn.norvavio.qing.sdk.QingAPI;
import cn.norvavio.qing.sdk.cloud.roaminglist.RoamingRecord;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.cloud.task.UserTask;
import cn.norvavio.qing.sdk.data.RoamingInfo;
import cn.norvavio.qing.sdk.exception.QingApiError;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.net.ApiResponse;
import cn.norvavio.qing.sdk.session.Session;

import java.util.ArrayList;

public class SearchRoamingInfosTask extends UserTask {
    private final String mFname;
    private final String[] mExts;
    private final Long mSortTime;
    private final String mAppType;
    private final Long mOffset;
    private final Long mCount;

    public SearchRoamingInfosTask(String fname, String[] exts, String appType, Long sortTime, Long offset, Long count) {
        mFname = fname;
        mExts = exts;
        mSortTime = sortTime;
        mAppType = appType;
        mOffset = offset;
        mCount = count;
    }

    @Override
    protected int getExecuteType() {
        return TaskDef.EXECUTE_NEUTRAL;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onExecute(String clientId, Session session) throws QingException {
        QingLog.d("SearchRoamingInfosTask.onExecute() begin.");

        ApiResponse resp = QingAPI.searchRoamingInfos(clientId, session, mFname, mExts, mAppType, mSortTime, mOffset, mCount);
        // Unchecked cast: the elements are assumed to be RoamingInfo. A null list is logged and
        // thrown as QingApiError with the server code and message.
        ArrayList<RoamingInfo> resultList = (ArrayList) resp.data;
        if (resultList == null) {
            QingLog.e("QingAPI.searchRoamingInfos fail, result = %s, msg = %s.", resp.result, resp.msg);
            throw new QingApiError(resp.result, resp.msg);
        }

        // Presized to the result count. Conversion is one to one and keeps server order, so 3
        // infos give 3 records.
        ArrayList<RoamingRecord> dest = new ArrayList<>(resultList.size());
        for (RoamingInfo info : resultList) {
            dest.add(RoamingRecord.from(info));
        }

        setData(dest);
        // Logs the size of the server list, which equals the size of the converted list.
        QingLog.d("task success, data length = %d.", resultList.size());
        QingLog.d("SearchRoamingInfosTask.onExecute() end.");
    }
}
