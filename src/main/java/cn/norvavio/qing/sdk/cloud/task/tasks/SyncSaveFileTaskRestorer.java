/*
 * Rebuilds a SyncSaveFileTask from backup: the constructor takes the local id, thumbnail path and
 * app type, then setters restore the roaming id and final status carried over from earlier phases.
 */
package cn.norvavio.qing.sdk.cloud.task.tasks;

import cn.norvavio.qing.sdk.cloud.task.SyncUserTask;
import cn.norvavio.qing.sdk.cloud.task.TaskData;
import cn.norvavio.qing.sdk.cloud.task.backup.IRestorer;

final class SyncSaveFileTaskRestorer implements IRestorer{
    @Override
    public SyncUserTask restore(TaskData data) {
        SyncSaveFileTask task = new SyncSaveFileTask(data.getString("localid"), data.getString("thumbnailpath"), data.getString("apptype"));
        task.setmRoamingid(data.getString("roamingid"));
        task.setFinalStatus(data.getString("final_status"));
        return task;
    }
}
