package cn.norvavio.qing.sdk.cloud.task.backup;

import cn.norvavio.qing.sdk.cloud.task.SyncUserTask;
import cn.norvavio.qing.sdk.cloud.task.TaskData;

/**
 * 接口说明: 任务恢复器接口，只需要将备份数据恢复为初始化任务即可
 */
public interface IRestorer {
    /**
     * 恢复任务
     * @param data 任务数据
     * @return 任务对象
     */
    SyncUserTask restore(TaskData data);
}
