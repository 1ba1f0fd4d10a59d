/*
 * Posts one roaming record on behalf of a third-party caller, describing an operation on a file
 * identified by its path. If no roaming id was supplied, createRemoteRecord first looks up the
 * local list item stored for that path and takes its roaming id. The record is then sent with the
 * caller's operation, status ok and any external JSON. onBackup saves every field so that
 * SyncRecordFor3rdTaskRestorer can rebuild the task.
 */
package cn.norvavio.qing.sdk.cloud.task.tasks;

import android.text.TextUtils;

import cn.norvavio.qing.sdk.cloud.dao.LocalListDao;
import cn.norvavio.qing.sdk.cloud.file.FileOperator;
import cn.norvavio.qing.sdk.cloud.roaminglist.LocalListItem;
import cn.norvavio.qing.sdk.cloud.task.SyncUserTask;
import cn.norvavio.qing.sdk.cloud.task.TaskData;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.cloud.task.backup.IRestorer;
import cn.norvavio.qing.sdk.exception.QingApiError;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.param.JSONParam;
import cn.norvavio.qing.sdk.session.Session;

public class SyncRecordFor3rdTask extends SyncUserTask{
    public SyncRecordFor3rdTask(String roamingId, String fname, long fsize, String fpath, String op, JSONParam external, String apptype){
        mLocalidRoamingId = roamingId;
        mFname = fname;
        mFileSize = fsize;
        mPath = fpath;
        mOperation = op;
        mExternal = external;
        mAppType = apptype;
    }
    @Override
    protected int getExecuteType() {
        return TaskDef.EXECUTE_NEUTRAL;
    }

    @Override
    protected int onProcedure(String server, Session session, int procedure, TaskData data) throws QingException {
        createRemoteRecord(server, session);
        return END;
    }
    private void createRemoteRecord(String server, Session session) throws QingException{
        // An empty or null id is replaced only if a list item exists for the path; otherwise the
        // empty value is sent unchanged. Because the field itself is updated, a later backup
        // stores the looked-up id.
        if(TextUtils.isEmpty(mLocalidRoamingId)){
            LocalListItem listItem = LocalListDao.getItemByPath(server, session, mPath);
            if(listItem != null){
                mLocalidRoamingId = listItem.getLocalRoamingId();
            }
        }
        try {
            // No local id is passed; the file is described by its path, and the boolean flag is
            // true, whereas the open and save tasks pass false.
            FileOperator.createRemoteRecord(mLocalidRoamingId, server, session, null, mFname, mAppType, mOperation,
                    mFileSize, "ok", mPath, true, mExternal);
        } catch (QingApiError e) {
            setError(e);
        }
    }


    @Override
    public boolean needSequential() {
        return true;
    }

    @Override
    public String getSequentialKey() {
        return mPath;
    }

    private String mOperation;
    private String mLocalidRoamingId;
    private String mFname;
    private long mFileSize;
    private String mPath;
    private JSONParam mExternal;
    private String mAppType;
    public static final String NAME = "create_roaming_record_for_3rd";
    public static final IRestorer RESTORER = new SyncRecordFor3rdTaskRestorer();

    @Override
    public void onBackup(TaskData data) {
        data.put("local_roamingid", mLocalidRoamingId);
        data.put("fname", mFname);
        data.put("fsize", mFileSize);
        data.put("fpath", mPath);
        data.put("op", mOperation);
        // The external key is written only when there is external data.
        if(mExternal != null){
            data.put("external", mExternal);
        }
        data.put("apptype", mAppType);
    }
}
