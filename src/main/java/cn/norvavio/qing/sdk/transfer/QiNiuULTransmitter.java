/*
 * Uploads cloud files, roaming-file updates, thumbnails and user resources to QiNiu storage, then
 * registers the result with QingAPI. Every path calls _uploadBlockFile and gets back the key or
 * hash that is committed. _uploadBlockFile loads the per-file QiNiuUploadBlockConfig, restores any
 * saved QiNiuUploadState and runs QiNiuUploader. In its finally block it either saves the
 * uploader's state for a later resume or clears it. Cloud and roaming commits go through
 * handleResult, which deletes the config unless the server answers "tryLate". Thumbnails fetch
 * their own auth info from the server; the other paths use the constructor's mUploadAuthInfo.
 */
package cn.norvavio.qing.sdk.transfer;

import cn.norvavio.qing.sdk.ProgressListener;
import cn.norvavio.qing.sdk.QingAPI;
import cn.norvavio.qing.sdk.cloud.FileHelper;
import cn.norvavio.qing.sdk.cloud.file.QiNiuUploadBlockConfig;
import cn.norvavio.qing.sdk.cloud.file.QiNiuUploadBlockItem;
import cn.norvavio.qing.sdk.data.FileInfo;
import cn.norvavio.qing.sdk.data.QiNiuUploadAuthInfo;
import cn.norvavio.qing.sdk.data.ResourceInfo;
import cn.norvavio.qing.sdk.exception.QingApiError;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.exception.QingLocalIoException;
import cn.norvavio.qing.sdk.exception.QingLocalStorageInvalidException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.net.ApiResponse;
import cn.norvavio.qing.sdk.session.Session;
import cn.norvavio.qing.sdk.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class QiNiuULTransmitter implements IULTransmitter {
    /**
     * Auth used for cloud, roaming and resource uploads; thumbnails request their own instead.
     */
    private QiNiuUploadAuthInfo mUploadAuthInfo;

    /**
     * Shared by all instances and threads; set to true whenever an uploader could not resume, and
     * nothing in this class sets it back to false.
     */
    public static volatile boolean uploadFailStatus = false;

    public QiNiuULTransmitter() {
    }

    public QiNiuULTransmitter(QiNiuUploadAuthInfo authInfo) {
        mUploadAuthInfo = authInfo;
    }

    /**
     * Clearing the saved state and persisting it makes the next attempt start from the beginning
     * instead of resuming.
     */
    private void _resetQiNiuUploadConfig(QiNiuUploadBlockConfig uploadConfig,
            QiNiuUploadBlockItem uploadItem) throws QingLocalIoException {
        uploadItem.setQiNiuUploadState(null);

        uploadConfig.save();
    }

    private String _uploadBlockFile(File localFile, QiNiuUploadAuthInfo authInfo,
            ProgressListener listener) throws QingException {
        FileInputStream fis = null;
        QiNiuUploader uploader = null;
        QiNiuUploadBlockConfig uploadConfig = new QiNiuUploadBlockConfig(
                localFile);
        // Reads any state saved by an earlier interrupted attempt on the same file.
        uploadConfig.load();

        QiNiuUploadBlockItem uploadItem = uploadConfig.getItem();
        QiNiuUploadState uploadState = uploadItem.getQiNiuUploadState();
        // No saved state means a fresh upload from the first block.
        if (uploadState == null) {
            uploadState = new QiNiuUploadState();
        }

        try {
            fis = new FileInputStream(localFile);
            // The length is read once here; the uploader works from this value and the open
            // stream.
            uploader = new QiNiuUploader(QingAPI.getNetworkClient(), fis, localFile.length(), authInfo);
            uploader.setUploadState(uploadState);

            // The uploader's return value is the key later committed, or returned directly for
            // thumbnails.
            return uploader.upload(listener);
        } catch (FileNotFoundException e) {
            throw new QingLocalIoException(e);
        } finally {
            // Runs after success and after any exception; the stream is closed before the config
            // is touched.
            Util.silentlyClose(fis);

            // If the file could not be opened, no uploader exists and the saved config is left as
            // it was.
            if (uploader != null) {
                // The keep-or-reset choice depends only on canResume(), after a successful upload
                // as well as after a failed one.
                if (uploader.canResume()) {
                    uploadItem.setQiNiuUploadState(uploader.getUploadState());
                    uploadConfig.setItem(uploadItem);
                    uploadConfig.save();
                } else {
                    uploadFailStatus = true;
                    _resetQiNiuUploadConfig(uploadConfig, uploadItem);
                }
            }
        }
    }

    private FileInfo _uploadCouldFile(String userId, Session session, String groupId,
            String parentId, String fileName, File localFile,
            ProgressListener listener) throws QingException {
        // Upload first; the commit below only registers the returned key with the file's name and
        // size.
        String key = _uploadBlockFile(localFile, mUploadAuthInfo, listener);
        ApiResponse<FileInfo> resp = QingAPI.commitUnivBlockFile(userId, session, groupId,
                parentId, fileName, localFile.length(), key,
                "qn", null, null, (String[]) null);
        return handleResult(resp, localFile);
    }

    /**
     * 上传漫游文件
     * 
     * @param userId
     *            用户id
     * @param session
     *            session
     * @param localFile
     *            本地文件引用
     * @param listener
     *            监听器
     * @return 文件信息
     * @throws QingException
     *             各种异常
     */
    private FileInfo _uploadRoamingFile(String userId, Session session,
            String groupId, String parentId, String fileName, String cloudFileId,
            File localFile, ProgressListener listener) throws QingException {
        // For roaming updates cloudFileId names the existing file; groupId and parentId are
        // accepted but not sent in this commit.
        String key = _uploadBlockFile(localFile, mUploadAuthInfo, listener);
        ApiResponse<FileInfo> resp = QingAPI
                .commitUpdateUnivBlockRoamingFile(userId, session, cloudFileId,
                        fileName, localFile.length(), key,
                        "qn", null, null,
                        (String[]) null);
        return handleResult(resp, localFile);
    }

    // 上传缩略图
    private String _uploadThumbnail(String userId, Session session, File localFile,
            ProgressListener listener) throws QingException {
        // The local SHA1 is sent with the size so the server can answer "exist" for a thumbnail it
        // already holds.
        String sha1 = Util.getSHA1(localFile);
        ApiResponse resp = QingAPI.requestUploadThumbnailToQiNiu(
                userId, session, localFile.length(), sha1);
        if (resp.isOk()) {
            QiNiuUploadAuthInfo uploadAuthInfo = (QiNiuUploadAuthInfo) resp.data;
            // sha1 is overwritten with the uploader's result. The method therefore returns the
            // uploaded key in this branch and the local SHA1 in the "exist" branch.
            sha1 = _uploadBlockFile(localFile, uploadAuthInfo, listener);
            // Thumbnail uploads drop their resume config as soon as the upload returns.
            FileHelper.deleteFile(new QiNiuUploadBlockConfig(localFile).getConfigFile());
        } else {
            // 缩略图已经存在，不需要上传
            if ("exist".equalsIgnoreCase(resp.result)) {
                return sha1;
            }
            throw new QingApiError(resp.result, resp.msg);
        }
        return sha1;
    }

    // 上传用户资源
    private ResourceInfo _uploadUserResource(String userId, Session session,
            String fileCate, String fileName, File localFile,
            ProgressListener listener) throws QingException {
        // Upload first; the commit below registers the key under fileCate with the given name and
        // size.
        String key = _uploadBlockFile(localFile, mUploadAuthInfo, listener);
        ApiResponse<ResourceInfo> resp = QingAPI.commitUserResource(userId, session, fileName,
                localFile.length(), key, fileCate, "qn",
                null, null, (String[]) null);
        ResourceInfo resourceInfo = resp.data;
        // Unlike handleResult, a failed commit here leaves the resume config in place; it is
        // deleted only after success.
        if (resourceInfo == null) {
            throw new QingApiError(resp.result, resp.msg);
        }
        FileHelper.deleteFile(new QiNiuUploadBlockConfig(localFile).getConfigFile());
        return resourceInfo;
    }

    /**
     * A failure to delete is only logged, so cleanup never masks the API error thrown after it.
     */
    private void deleteConfig(File file) {
        try {
            FileHelper.deleteFile(new QiNiuUploadBlockConfig(file).getConfigFile());
        } catch (QingLocalStorageInvalidException e) {
            QingLog.d("fail to delete qiniu upload Config file!");
        }
    }

    private FileInfo handleResult(ApiResponse<FileInfo> resp, File file)
            throws QingApiError {
        FileInfo fileInfo = resp.data;
        if (fileInfo == null) {
            // The comparison is case-insensitive, so "TRYLATE" also keeps the config for a resumed
            // retry; any other failure result deletes it before throwing.
            if ("tryLate".equalsIgnoreCase(resp.result) == false) {
                // 服务器要求稍后重试时保留配置，其余情况删除配置
                deleteConfig(file);
            }
            throw new QingApiError(resp.result, resp.msg);
        }
        return fileInfo;
    }

    @Override
    public FileInfo uploadCloudFile(String userId, Session session, String groupId,
            String parentId, String fileName, File localFile,
            ProgressListener listener) throws QingException {
        return _uploadCouldFile(userId, session, groupId, parentId, fileName,
                localFile, listener);
    }

    @Override
    public FileInfo uploadRoamingFile(String userId, Session session, String groupId,
            String parentId, String fileName, String cloudFileId,
            File localFile, ProgressListener listener) throws QingException {
        return _uploadRoamingFile(userId, session, groupId, parentId, fileName,
                cloudFileId, localFile, listener);
    }

    @Override
    public String uploadThumbnail(String userId, Session session, String fileCate,
            File localFile, ProgressListener listener) throws QingException {
        // fileCate is not used for thumbnails.
        return _uploadThumbnail(userId, session, localFile, listener);
    }

    @Override
    public ResourceInfo uploadUserResource(String userId, Session session,
            String fileCate, String fileName, File localFile,
            ProgressListener listener) throws QingException {
        return _uploadUserResource(userId, session, fileCate, fileName,
                localFile, listener);
    }
}
