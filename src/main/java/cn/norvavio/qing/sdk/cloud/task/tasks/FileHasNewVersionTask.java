/*
 * Asks FileOperator whether the file behind the given key has a newer version and stores the
 * boolean as the task result. A false answer is a normal result, not an error.
 */
package cn.norvavio.qing.sdk.cloud.task.tasks;

import cn.norvavio.qing.sdk.cloud.file.FileOperator;
import cn.norvavio.qing.sdk.cloud.task.FileTask;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.session.Session;

public class FileHasNewVersionTask extends FileTask{
    public FileHasNewVersionTask(String key){
        // The key is stored through setFid, yet onExecute queries by getLocalId().
        setFid(key);
    }
    @Override
    protected int getExecuteType() {
        return TaskDef.EXECUTE_NEUTRAL;
    }

    @Override
    protected void onExecute(String dbName, Session session) throws QingException {
        QingLog.d("FileHasNewVersionTask.onExecute() begin.");
        boolean hasNewVersion = FileOperator.hasNewVersion(dbName, session, getLocalId());
        setData(hasNewVersion);
        QingLog.d("task success, data = %b.", hasNewVersion);
        QingLog.d("FileHasNewVersionTask.onExecute() end.");
    }

    @Override
    public int getFileTaskType() {
        // Returns TaskDef.NONE, the same file task type as the other read-only file query in this
        // package.
        return TaskDef.NONE;
    }
}
