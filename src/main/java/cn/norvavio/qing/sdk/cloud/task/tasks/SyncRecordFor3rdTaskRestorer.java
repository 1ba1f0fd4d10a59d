/*
 * Recreates a SyncRecordFor3rdTask from TaskData using the keys written by its onBackup, including
 * the external JSON parameters, which are absent from the data when the task had none.
 */
package cn.norvavio.qing.sdk.cloud.task.tasks;

import cn.norvavio.qing.sdk.cloud.task.SyncUserTask;
import cn.norvavio.qing.sdk.cloud.task.TaskData;
import cn.norvavio.qing.sdk.cloud.task.backup.IRestorer;

final class SyncRecordFor3rdTaskRestorer implements IRestorer {
    @Override
    public SyncUserTask restore(TaskData data) {
        SyncRecordFor3rdTask task =new SyncRecordFor3rdTask(data.getString("local_roamingid"), data.getString("fname"), data.getLong("fsize"),
                data.getString("fpath"), data.getString("op"), data.getJSONParam("external"), data.getString("apptype"));
        return task;
    }
}
