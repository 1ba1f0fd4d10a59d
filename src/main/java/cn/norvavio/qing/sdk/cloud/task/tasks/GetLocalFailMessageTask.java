/*
 * Looks up the stored failure message for one local file and returns it as the task result. The
 * key goes in as the file id, but the local list table is queried by getLocalId(). When the row is
 * missing or its message is empty, setData is not called at all.
 */
package cn.norvavio.qing.sdk.cloud.task.tasks;

import android.text.TextUtils;

import cn.norvavio.qing.sdk.cloud.dao.LocalListDao;
import cn.norvavio.qing.sdk.cloud.roaminglist.LocalListItem;
import cn.norvavio.qing.sdk.cloud.task.FileTask;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.session.Session;

public class GetLocalFailMessageTask extends FileTask {
    public GetLocalFailMessageTask(String key){
        setFid(key);
    }

    @Override
    protected int getExecuteType() {
        return TaskDef.EXECUTE_NEUTRAL;
    }

    @Override
    public int getFileTaskType() {
        return TaskDef.NONE;
    }

    @Override
    protected void onExecute(String dbName, Session session) throws QingException {
        QingLog.d("GetLocalFailMessageTask.onExecute() begin.");
        LocalListItem item = LocalListDao.getItemByLocalId(dbName,session,getLocalId());
        if(item!=null){
            if(!TextUtils.isEmpty(item.getFailMsg())){
                setData(item.getFailMsg());
            }
        }
        QingLog.d("GetLocalFailMessageTask.onExecute() end.");
    }
}
