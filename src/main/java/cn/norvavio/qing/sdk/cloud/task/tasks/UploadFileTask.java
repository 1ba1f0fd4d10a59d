package cn.norvavio.qing.sdk.cloud.task.tasks;

import android.text.TextUtils;

import cn.norvavio.qing.sdk.cloud.dao.FileCacheDao;
import cn.norvavio.qing.sdk.cloud.entry.FileCacheItem;
import cn.norvavio.qing.sdk.cloud.file.FileOperator;
import cn.norvavio.qing.sdk.cloud.task.FileTask;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.exception.QingLocalIoException;
import cn.norvavio.qing.sdk.internal.SdkHelper;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.session.Session;

/**
 * Uploads a cached file (one made by newCacheFile, or opened before) into the folder mParentId of
 * the group its cache entry belongs to ("private" is the private space), under mFileName. The
 * entry is updated here and the transfer is queued as a SyncUploadFileTask, whose progress and
 * end reach the file upload listeners of the local id. The data is the local id.
 */
public class UploadFileTask extends FileTask {
    private final String mParentId;
    private String mFileName;
    private final String mCharset;
    private final boolean mReplaceIfNameExists;

    public UploadFileTask(String localId, String parentId, String fileName, String charset, boolean replaceIfNameExists) {
        setFid(localId);
        mParentId = parentId;
        mFileName = fileName;
        mCharset = charset;
        mReplaceIfNameExists = replaceIfNameExists;
    }

    @Override
    public int getFileTaskType() {
        return TaskDef.UP;
    }

    @Override
    protected int getExecuteType() {
        return TaskDef.EXECUTE_TRANSFER;
    }

    @Override
    protected void onExecute(String server, Session session) throws QingException {
        QingLog.d("UploadFileTask.onExecute() begin, charset = %s, replace = %b.", mCharset, mReplaceIfNameExists);

        FileCacheItem cacheItem = FileOperator.checkFileCacheItem(server, session, getLocalId());
        if (cacheItem == null) {
            throw new QingLocalIoException("not found cache file.");
        }
        // An empty name keeps the cached file's own name.
        if (!TextUtils.isEmpty(mFileName)) {
            cacheItem.setFname(SdkHelper.convertToValidName(mFileName));
        }
        cacheItem.setParentId(mParentId);
        FileCacheDao.saveOrUpdateItem(server, session, cacheItem);
        setData(getLocalId());

        getTaskQueue().add(new SyncUploadFileTask(getLocalId()));

        QingLog.d("UploadFileTask.onExecute() end.");
    }
}
