/*
 * Copies a local file into the SDK's per-user cache, records that copy in the cache tables, and
 * can then push it to the user's private space. importFile checks the source, settles the file
 * name and builds a FileCacheItem tagged "private" under mParentId. It copies the file while
 * reporting progress and watching for cancellation, then stores the hash and timestamps and points
 * the current-cache record at the new local id. The upload step runs only when both the per-task
 * flag and the global sync-upload setting allow it. A successful upload maps the local id to the
 * server's file id in LocalFileDao.
 */
package cn.norvavio.qing.sdk.cloud.task.tasks;

import android.text.TextUtils;

import cn.norvavio.qing.sdk.ProgressListener;
import cn.norvavio.qing.sdk.QingSdk;
import cn.norvavio.qing.sdk.cloud.FileHelper;
import cn.norvavio.qing.sdk.cloud.dao.CurrentFileCacheDao;
import cn.norvavio.qing.sdk.cloud.dao.FileCacheDao;
import cn.norvavio.qing.sdk.cloud.dao.LocalFileDao;
import cn.norvavio.qing.sdk.cloud.entry.CurrentFileCacheItem;
import cn.norvavio.qing.sdk.cloud.entry.FileCacheItem;
import cn.norvavio.qing.sdk.cloud.entry.LocalFileItem;
import cn.norvavio.qing.sdk.cloud.file.FileCache;
import cn.norvavio.qing.sdk.cloud.file.FileOperator;
import cn.norvavio.qing.sdk.cloud.task.FileTask;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.data.FileInfo;
import cn.norvavio.qing.sdk.exception.QingApiError;
import cn.norvavio.qing.sdk.exception.QingCancelException;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.exception.QingLocalIoException;
import cn.norvavio.qing.sdk.internal.SdkHelper;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.session.Session;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class UploadFileToPrivateSpaceTask extends FileTask {
    private String mFilePath;
    private String mFileName;
    private String mParentId;
    /**
     * When false, the task ends after the file is cached and recorded locally, and no network
     * upload is attempted.
     */
    private boolean mAllowUpload;

    /**
     * filename may be null or empty; importFile then falls back to the source file's own name.
     */
    public UploadFileToPrivateSpaceTask(String filePath, String filename, String parentId, boolean allowUpload) {
        mFilePath = filePath;
        mFileName = filename;
        mParentId = parentId;
        mAllowUpload = allowUpload;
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
    protected void onExecute(String fileId, Session session) throws QingException {
        QingLog.d("UploadFileToPrivateSpaceTask.onExecute() begin.");

        // Exceptions from importFile propagate and fail the task, while most upload API errors are
        // only recorded through setError.
        importFile(fileId, session);

        QingLog.d("UploadFileToPrivateSpaceTask.onExecute() end.");
    }

    private void importFile(String fileId, Session session) throws QingException {
        File originFile = new File(mFilePath);
        // A missing source fails before any cache directory or database row is created.
        if (!originFile.exists()) {
            throw new QingLocalIoException("original file does not exist.");
        }
        // For example, source "/sdcard/a/report.pdf" with an empty name gives "report.pdf", which
        // is then passed through convertToValidName.
        if (TextUtils.isEmpty(mFileName)) {
            mFileName = originFile.getName();
        }
        mFileName = SdkHelper.convertToValidName(mFileName);

        // The same local id is reused for the current-cache record, the task result and the upload
        // lookup.
        String localFileId = getLocalId();
        // A random GUID gives each import its own cache identity; the hash is null and the size
        // field is 0 until the copy completes.
        FileCacheItem fileCacheItem = new FileCacheItem(fileId, session.getUserId(), getLocalId(),
                UUID.randomUUID().toString(), mFileName, System.currentTimeMillis(), null, 0L,
                "private", mParentId);
        fileCacheItem.setSrcPath(mFilePath);
        fileCacheItem.setSrcMtime(originFile.lastModified());

        // The cache location is derived from the item, so the item must be built first.
        File cacheFile = FileCache.getFile(fileId, session, fileCacheItem);

        String sha1;
        try {
            // Each progress callback forwards the counts and returns false once the task is
            // cancelled, so the copy can stop; a cancel arrives as QingCancelException below.
            sha1 = FileHelper.copyFileEx(originFile, cacheFile, new ProgressListener() {
                @Override
                public boolean onProgress(long current, long size) {
                    progress(current, size);
                    return !UploadFileToPrivateSpaceTask.this.isCancelled();
                }
            });
        } catch (IOException e) {
            // Removes the whole cache directory so a partial copy is not left behind; nothing has
            // been written to the DAOs yet.
            FileHelper.delAllFiles(cacheFile.getParentFile()); // delete cache dir
            QingLog.e("copy file fail.");
            throw new QingLocalIoException(e);
        } catch (QingCancelException e) {
            FileHelper.delAllFiles(cacheFile.getParentFile()); // delete cache dir
            QingLog.e("user cancel upload file to private task.");
            // Rethrown unchanged so the caller sees a cancellation rather than an I/O failure.
            throw e;
        }
        fileCacheItem.setSha1(sha1);
        // Both timestamps come from the cached copy after the copy finishes, so they describe the
        // file that will be uploaded.
        fileCacheItem.setMtime(cacheFile.lastModified());
        fileCacheItem.setOriginMtime(cacheFile.lastModified());
        // The cache row is saved only after a complete copy.
        FileCacheDao.saveOrUpdateItem(fileId, session, fileCacheItem);

        // update current cache file
        CurrentFileCacheDao.saveOrUpdateItem(fileId, session,
                new CurrentFileCacheItem(fileId, fileCacheItem.getUserId(), localFileId, fileCacheItem.getGuid()));
        // The result is set before the optional upload, so it is already present when the upload
        // is skipped or records an error.
        setData(localFileId);

        if (mAllowUpload) {
            uploadFile(fileId, session, localFileId);
        }
    }

    private int uploadFile(String fileId, Session session, String localFileId) throws QingException {

        // The global configuration overrides the per-task flag; when it disallows sync upload, the
        // method returns 0 without recording an error.
        if (!QingSdk.getConfig().isAllowSyncUpload()) {
            return 0;
        }

        // The cache item is read back by local id rather than taken from importFile's copy; if it
        // is missing, an error is recorded without throwing.
        FileCacheItem fileCacheItem = FileOperator.checkFileCacheItem(fileId, session, localFileId);
        if (fileCacheItem == null) {
            setError(new QingException("not found cache file."));
            return -1;
        }

        FileInfo info;
        try {
            // Uses the cleaned-up mFileName and forwards progress and cancellation in the same way
            // as the local copy.
            info = FileOperator.uploadFileToPrivateSpace(fileId, session, fileCacheItem, mParentId, mFileName,
                    new ProgressListener() {
                        @Override
                        public boolean onProgress(long current, long size) {
                            progress(current, size);
                            return !UploadFileToPrivateSpaceTask.this.isCancelled();
                        }
                    });
        } catch (QingApiError e) {
            // These two results are rethrown so the task fails with the exception; any other API
            // error is recorded on the task, and a failure message is stored for the local id.
            if ("tryLate".equalsIgnoreCase(e.getResult()) || "fileNotUploaded".equalsIgnoreCase(e.getResult())) {
                throw e;
            }
            setError(e);
            FileOperator.addUploadFialMessage(fileId, session, localFileId, e.getMsg());
            return -1;
        }

        //	save to db
        LocalFileDao.saveOrUpdateItem(fileId, session, new LocalFileItem(fileId, session.getUserId(),
                localFileId, info.fileid));
        FileCacheDao.saveOrUpdateItem(fileId, session, fileCacheItem);
        return -1;
    }
}
