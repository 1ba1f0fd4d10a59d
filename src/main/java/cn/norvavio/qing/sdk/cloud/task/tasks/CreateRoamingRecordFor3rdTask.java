/*
 * Records a file handled for a third party as a local roaming entry, then queues a
 * SyncRecordFor3rdTask to sync it. createLocalRecord builds the entry with a newly generated local
 * roaming id and the current time. If a roaming item with the same path already exists, its
 * collection time and file source are copied over and the entry's ctime is reset to now. The entry
 * is saved and a roaming change event is sent. The local id becomes this task's data before the
 * sync task is queued, so the caller gets the id from this task alone. The sync task receives the
 * same id and the same file fields.
 */
package cn.norvavio.qing.sdk.cloud.task.tasks;

import cn.norvavio.qing.sdk.cloud.dao.LocalListDao;
import cn.norvavio.qing.sdk.cloud.roaminglist.LocalListItem;
import cn.norvavio.qing.sdk.cloud.roaminglist.RoamingListItem;
import cn.norvavio.qing.sdk.cloud.roaminglist.RoamingListOperator;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.cloud.task.UserTask;
import cn.norvavio.qing.sdk.event.events.RoamingEventAgent;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.param.JSONParam;
import cn.norvavio.qing.sdk.session.Session;
import cn.norvavio.qing.sdk.util.Util;

/**
 * 类说明: 创建漫游记录的任务
 */
public class CreateRoamingRecordFor3rdTask extends UserTask {

    private String mFname;
    private long mFileSize;
    private String mPath;
    private String mOperation;
    private JSONParam mExternal;
    private String mAppType;

    public CreateRoamingRecordFor3rdTask(String fname,
                                         long fsize,
                                         String path,
                                         String operation,
                                         JSONParam external,
                                         String appType) {
        mFname = fname;
        mFileSize = fsize;
        mPath = path;
        mOperation = operation;
        mExternal = external;
        mAppType = appType;
    }

    private String createLocalRecord(String server, Session session) {
        // The local roaming id generated here is the one returned, set as data and passed to the
        // sync task, which ties all three together.
        LocalListItem localListItem = new LocalListItem(
                server,
                session.getUserId(),
                Util.createLocalRoamingId(),
                mFname,
                mFileSize,
                Util.getCurrentSTime(),
                0L,
                null,
                mAppType,
                "ok",
                null,
                false,
                mPath,
                mExternal,
                null);

        // The match is by path within this server and user.
        RoamingListItem item = RoamingListOperator.getRoamingItemByPath(server, session.getUserId(), mPath);
        if (item != null) {
            localListItem.setCollctionTime(item.getCollectionTime());
            localListItem.setFileSrc(item.getFileSrc());
            localListItem.setCtime(Util.getCurrentSTime());
        }

        LocalListDao.saveOrUpdateItemFor3rdWithCheck(server, session, localListItem);

        // Sent after the save, so listeners that react to it can read the new entry.
        RoamingEventAgent.change();

        return localListItem.getLocalRoamingId();
    }

    @Override
    protected int getExecuteType() {
        return TaskDef.EXECUTE_NEUTRAL;
    }

    @Override
    protected void onExecute(String server, Session session) throws QingException {
        QingLog.d("CreateRoamingRecordFor3rdTask.onExecute() begin.");

        String localRoamingId = createLocalRecord(server, session);

        setData(localRoamingId);

        // Every constructor field except none is forwarded, so the sync task works from the same
        // name, size, path, operation, external params and app type.
        SyncRecordFor3rdTask task = new SyncRecordFor3rdTask(
                localRoamingId,
                mFname,
                mFileSize,
                mPath,
                mOperation,
                mExternal,
                mAppType);

        // Added to the task queue rather than run inline.
        getTaskQueue().add(task);

        QingLog.d("CreateRoamingRecordFor3rdTask.onExecute() end.");
    }
}
