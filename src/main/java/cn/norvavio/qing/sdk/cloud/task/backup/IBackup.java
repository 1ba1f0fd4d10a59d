package cn.norvavio.qing.sdk.cloud.task.backup;

import cn.norvavio.qing.sdk.cloud.task.TaskData;

/**
 * 接口说明: 任务持久备份接口，需要支持任务备份的任务都要实现这个接口
 *          由{@link TaskBackupAgent}的backup和restore方法来完成备份与恢复
 */
public interface IBackup {

    /**
     * 获取任务数据库内备份记录的row id
     * @return 数据库行id
     */
    long getBackupId();

    /**
     * 设置任务数据库内备份记录的row id
     * @param rowId 数据库行id
     */
    void setBackupId(long rowId);

    /**
     * 备份任务
     * @param data 任务数据
     */
    void onBackup(TaskData data);
}
