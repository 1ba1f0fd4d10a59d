/*
 * Clears a user's local cache on one server: the database cache first, unless the task was built
 * with filesOnly, and then the file cache in every case. Each step reports failure as false, which
 * is turned into QingLocalIoException. So a database failure stops the task before the file cache
 * is touched.
 */
package cn.norvavio.qing.sdk.cloud.task.tasks;

import cn.norvavio.qing.sdk.QingSdk;
import cn.norvavio.qing.sdk.cloud.db.DBManager;
import cn.norvavio.qing.sdk.cloud.file.FileOperator;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.cloud.task.UserTask;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.exception.QingLocalIoException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.session.Session;

/**
 * 类说明: 清空缓存的任务，可选择只清空文件缓存或同时清空数据库缓存
 */
public class ClearCacheTask extends UserTask {
    private final boolean mFilesOnly;

    public ClearCacheTask(boolean filesOnly) {
        mFilesOnly = filesOnly;
    }

    private static boolean clearDBCache(String server, Session session) {
        return DBManager.clear(QingSdk.getSdkContext(), server, session.getUserId());
    }

    private static boolean clearFileCache(String server, Session session) throws QingException {
        return FileOperator.clearAllCache(server, session);
    }

    @Override
    protected int getExecuteType() {
        return TaskDef.EXECUTE_NEUTRAL;
    }

    @Override
    protected void onExecute(String server, Session session) throws QingException {
        QingLog.d("ClearCacheTask.onExecute() begin.");

        // The database is cleared before the files. If it fails, the file cache is left as it was.
        if (!mFilesOnly) {
            QingLog.d("clear db cache");
            if (!clearDBCache(server, session)) {
                QingLog.e("clear db cache fail and throw QingLocalIoException");
                throw new QingLocalIoException("clear user db fail.");
            }
        }

        // Runs in both modes, so filesOnly skips only the database step.
        if (!clearFileCache(server, session)) {
            QingLog.e("clear file cache fail and throw QingLocalIoException");
            throw new QingLocalIoException("clear user file cache fail.");
        }

        QingLog.d("ClearCacheTask.onExecute() end!");
    }
}
