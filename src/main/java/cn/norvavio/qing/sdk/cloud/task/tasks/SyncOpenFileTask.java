/*
 * Records an "open" action for a cached file on the server as a one-step task. onProcedure pauses
 * half a second, then createOpenRecord resolves the local id to a current-cache entry and, through
 * its guid, to a file cache entry. It posts the record and, if that entry had no source path,
 * stores the path the server returned. onBackup writes the constructor arguments under the keys
 * SyncOpenFileTaskRestorer reads back, and a hard cancel removes the matching local list entry.
 */
package cn.norvavio.qing.sdk.cloud.task.tasks;

import android.text.TextUtils;

import cn.norvavio.qing.sdk.cloud.dao.CurrentFileCacheDao;
import cn.norvavio.qing.sdk.cloud.dao.FileCacheDao;
import cn.norvavio.qing.sdk.cloud.dao.LocalListDao;
import cn.norvavio.qing.sdk.cloud.entry.CurrentFileCacheItem;
import cn.norvavio.qing.sdk.cloud.entry.FileCacheItem;
import cn.norvavio.qing.sdk.cloud.file.FileOperator;
import cn.norvavio.qing.sdk.cloud.task.SyncFileTask;
import cn.norvavio.qing.sdk.cloud.task.TaskData;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.cloud.task.backup.IRestorer;
import cn.norvavio.qing.sdk.data.RoamingInfo;
import cn.norvavio.qing.sdk.event.events.RoamingEventAgent;
import cn.norvavio.qing.sdk.exception.QingApiError;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.session.Session;

public class SyncOpenFileTask extends SyncFileTask{
    public SyncOpenFileTask(String localId, String appType, long fSize, String localRecordId) {
        setLocalId(localId);
        this.mAppType = appType;
        this.mFSize = fSize;
        this.mLocalRecordId = localRecordId;
    }

    @Override
    protected int getExecuteType() {
        return TaskDef.EXECUTE_NEUTRAL;
    }
    @Override
    protected int onProcedure(String server, Session session, int procedure, TaskData data) throws QingException {
        try{
            Thread.sleep(500);
        }
        catch(InterruptedException e){
        }
        createOpenRecord(server, session);
        return END;
    }
    private  void createOpenRecord(String server, Session session) throws QingException{
        // A missing cache entry ends the task quietly: only a log line is written and no error is
        // set.
        FileCacheItem item = getFileCacheItem(server, session);
        if(item == null){
            QingLog.e("SyncOpenFileRoamingRecordTask cancel by cacheItem == null.");
            return;
        }
        try {
            //记录一次"open"动作，并在缓存条目缺少源路径时用返回的路径补上
            RoamingInfo info = FileOperator.createRemoteRecord(mLocalRecordId, server, session, getLocalId(), item.getFname(), mAppType, "open",mFSize, "ok", null, false, null);
            if (TextUtils.isEmpty(item.getSrcPath())) {
                item.setSrcPath(info.path);
                FileCacheDao.saveOrUpdateItem(server, session, item);
            }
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
        return getLocalId();
    }

    private String mAppType;
    private long mFSize;
    private String mLocalRecordId;
    public static final String NAME = "open_file";
    public static final IRestorer RESTORER = new SyncOpenFileTaskRestorer();

    @Override
    public void onBackup(TaskData data) {
        data.put("localid", getLocalId());
        data.put("apptype", mAppType);
        data.put("fsize", mFSize);
        data.put("local_recordid", mLocalRecordId);
    }

    @Override
    protected void onCancelled() {
        if (isHardCancelled()) {
            //删除本任务对应的本地列表条目
            LocalListDao.deleteItemByLocalIdWithCheck(getServer(), getSession(), getLocalId());
            RoamingEventAgent.change();
        }
    }
    @Override
    public int getFileTaskType() {
        // NONE, whereas the save task reports UP.
        return TaskDef.NONE;
    }

    /**
     * Two lookups: the local id gives the current cache item, whose guid gives the file cache
     * item. Returns null as soon as the local id has no current cache item.
     */
    private FileCacheItem getFileCacheItem(String server, Session session){
        FileCacheItem cacheItem = null;
        CurrentFileCacheItem currentFileCacheItem = CurrentFileCacheDao.getItem(server, session, getLocalId());
        if(currentFileCacheItem == null){
            return null;
        }
        cacheItem = FileCacheDao.getItemByGuid(server, session, currentFileCacheItem.getGuid());
        return cacheItem;
    }
}
