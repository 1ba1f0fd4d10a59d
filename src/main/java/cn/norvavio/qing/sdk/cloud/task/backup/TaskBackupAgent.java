/*
 * Backs up SyncUserTask objects to a database table and rebuilds them from it. Each task class is
 * registered under a string name. backup looks up that name, lets the task write its state into a
 * TaskData, and stores the data as JSON together with server, user id and phase. It then writes
 * the row back to the task's row id. restore reads every row for one server and user and rebuilds
 * each task through the restorer registered under the row's name. All three public methods catch
 * any exception and log it instead of throwing.
 */
package cn.norvavio.qing.sdk.cloud.task.backup;

import cn.norvavio.qing.sdk.QingSdk;
import cn.norvavio.qing.sdk.cloud.db.TaskBackupDataHelper;
import cn.norvavio.qing.sdk.cloud.entry.TaskBackupEntry;
import cn.norvavio.qing.sdk.cloud.task.SyncUserTask;
import cn.norvavio.qing.sdk.cloud.task.TaskData;
import cn.norvavio.qing.sdk.cloud.task.tasks.SyncImportFileTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.SyncOpenFileTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.SyncRecordFor3rdTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.SyncSaveFileTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.SyncUploadFileTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.SyncUploadFileToPrivateSpaceTask;
import cn.norvavio.qing.sdk.log.QingLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 类说明: 任务持久备份代理，根据{@link IBackup}接口对任务进行备份和恢复
 */
public class TaskBackupAgent {
    //保存恢复器和备份器
    private static HashMap<String, IRestorer> smRestoreMap = new HashMap<String, IRestorer>();
    /**
     * Lookup is by exact class, so a subclass of a registered task is not found, and backup logs
     * "unknown task" for it.
     */
    private static HashMap<Class<?>, String> smBackupMap = new HashMap<Class<?>, String>();

    //添加备份/恢复器，需要支持任务备份的Task就在这里添加restorer
    static {
        // Each name is written into the backup row and is also the key used to find the restorer.
        // If a name here changes, rows stored under the old name get a null restorer and are
        // dropped during restore.
        add(SyncOpenFileTask.class, "open_file", SyncOpenFileTask.RESTORER);
        add(SyncSaveFileTask.class, "save_file", SyncSaveFileTask.RESTORER);
        add(SyncImportFileTask.class, "import_file", SyncImportFileTask.RESTORER);
        add(SyncRecordFor3rdTask.class, "create_roaming_record_for_3rd", SyncRecordFor3rdTask.RESTORER);
        add(SyncUploadFileTask.class, "upload_file", SyncUploadFileTask.RESTORER);
        add(SyncUploadFileToPrivateSpaceTask.class, "upload_file_to_private_space", SyncUploadFileToPrivateSpaceTask.RESTORER);
    }

    /**
     * Both maps are filled together, so every registered class has a name and every name has a
     * restorer. A repeated name would make the later restorer replace the earlier one.
     */
    private static void add(Class<?> cls, String name, IRestorer restorer) {
        smBackupMap.put(cls, name);
        smRestoreMap.put(name, restorer);
    }

    //从数据库备份中恢复任务
    private static SyncUserTask _restore(TaskBackupEntry backupEntry) {
        // Returns null on any failure, and restore then skips this entry.
        SyncUserTask task = null;
        try {
            IRestorer restorer = findRestorer(backupEntry.getName());
            if (restorer == null) {
                throw new IllegalArgumentException("unknown task, can not restore.");
            }
            // A row with null data still gets restored from an empty TaskData instead of failing
            // in fromJson.
            TaskData data = (backupEntry.getData() == null) ? new TaskData() : TaskData.fromJson(backupEntry.getData());
            task = restorer.restore(data);
            // Phase and row id come from the stored row after the restorer runs. The rebuilt task
            // resumes its saved phase, and a later backup call passes this same row id to
            // insertOrUpdate.
            task.setPhase(backupEntry.getPhase());
            task.setBackupId(backupEntry.getRowId());
        } catch (Exception e) {
            // A restorer that returns null also ends here, because setPhase on null throws.
            task = null;
            QingLog.e("_restore task fail: " + e.toString());
        }
        return task;
    }

    //备份任务
    public static void backup(SyncUserTask task) {
        try {
            // An unregistered task class is thrown as IllegalArgumentException and only logged, so
            // nothing is stored for it.
            String backupName = findName(task.getClass());
            if (backupName == null) {
                throw new IllegalArgumentException("unknown task, can not backup.");
            }
            TaskData data = new TaskData();
            task.onBackup(data);

            final TaskBackupEntry backupEntry = new TaskBackupEntry(task.getServer(),
                    task.getSession().getUserId(), backupName, data.toJson(), task.getPhase());
            // The task's current row id is passed in so insertOrUpdate can target an existing row.
            // The entry's row id is then read back at the next step, so the first backup saves the
            // new id on the task.
            backupEntry.setRowId(task.getBackupId());

            new TaskBackupDataHelper(QingSdk.getSdkContext()).insertOrUpdate(backupEntry);
            task.setBackupId(backupEntry.getRowId());
        } catch (Exception e) {
            QingLog.e("backup task fail: " + e.toString());
        }
    }

    //移除任务的备份
    public static void remove(SyncUserTask task) {
        try {
            // The stored row id is passed to delete unchecked; a task that was never backed up
            // sends whatever getBackupId returns.
            long rowId = task.getBackupId();
            new TaskBackupDataHelper(QingSdk.getSdkContext()).delete(rowId);
        } catch (Exception e) {
            QingLog.e("remove backup record fail: " + e.toString());
        }
    }

    //恢复所有备份的任务
    public static List<SyncUserTask> restore(String server, String userId) {
        List<SyncUserTask> list = null;
        try {
            //查询所有备份
            List<TaskBackupEntry> backupList = new TaskBackupDataHelper(QingSdk.getSdkContext()).selectAll(server, userId);
            // A null or empty query result, or any exception, returns null rather than an empty
            // list. Rows that fail to restore are left out, so the list can be shorter than the
            // number of rows.
            if (backupList != null && !backupList.isEmpty()) {
                list = new ArrayList<SyncUserTask>(backupList.size());
                for (TaskBackupEntry backupEntry : backupList) {
                    SyncUserTask task = _restore(backupEntry);//依次恢复
                    if (task != null) {
                        list.add(task);
                    }
                }
            }
        } catch (Exception e) {
            QingLog.e("restore tasks fail: " + e.toString());
            list = null;
        }
        return list;
    }

    private static String findName(Class<?> cls) {
        return smBackupMap.get(cls);
    }

    private static IRestorer findRestorer(String name) {
        return smRestoreMap.get(name);
    }
}
