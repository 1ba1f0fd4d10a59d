/*
 * Rebuilds a SyncOpenFileTask from backed-up TaskData, reading the localid, apptype, fsize and
 * local_recordid keys that SyncOpenFileTask.onBackup writes.
 */
package cn.norvavio.qing.sdk.cloud.task.tasks;

import cn.norvavio.qing.sdk.cloud.task.SyncUserTask;
import cn.norvavio.qing.sdk.cloud.task.TaskData;
import cn.norvavio.qing.sdk.cloud.task.backup.IRestorer;

final class SyncOpenFileTaskRestorer implements IRestorer{
    @Override
    public SyncUserTask restore(TaskData data) {
        SyncOpenFileTask task = new SyncOpenFileTask(data.getString("localid"), data.getString("apptype"), data.getLong("fsize"), data.getString("local_recordid"));
        return task;
    }
}
