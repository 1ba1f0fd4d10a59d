/*
 * Downloads files, history versions, user resources and thumbnails from QiNiu storage. File,
 * history and resource downloads all use the QiNiuDownloadInfo given to the constructor and go
 * through _downloadFile. _downloadFile streams the url to disk with TransferOperator, removes the
 * DownloadStateConfig for the target, then checks the SHA1 against downloadInfo.sha1. User
 * resources are first written to a ".tmp" sibling and renamed afterwards. Thumbnails take a
 * separate path: they ask QingAPI for a download URL and stream it without a hash check.
 */
package cn.norvavio.qing.sdk.transfer;

import cn.norvavio.qing.sdk.ProgressListener;
import cn.norvavio.qing.sdk.QingAPI;
import cn.norvavio.qing.sdk.cloud.FileHelper;
import cn.norvavio.qing.sdk.cloud.file.DownloadStateConfig;
import cn.norvavio.qing.sdk.data.QiNiuDownloadInfo;
import cn.norvavio.qing.sdk.exception.QingApiError;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.exception.QingIoException;
import cn.norvavio.qing.sdk.net.ApiResponse;
import cn.norvavio.qing.sdk.session.Session;
import cn.norvavio.qing.sdk.util.Util;

import java.io.File;

/**
 * 七牛下载器，<code>IDLTransmitter</code>的实现类
 */
public class QiNiuDLTransmitter implements IDLTransmitter {
    /**
     * Supplies url and sha1 for every non-thumbnail download, so the userId, session and id
     * arguments of those interface methods are not consulted.
     */
    private QiNiuDownloadInfo mDownloadInfo;

    public QiNiuDLTransmitter() {
    }

    public QiNiuDLTransmitter(QiNiuDownloadInfo downloadInfo) {
        mDownloadInfo = downloadInfo;
    }

    // 下载缩略图
    private void _donwloadThumbnail(String userId, Session session,
            String fileId, File localFile, ProgressListener listener)
            throws QingException {
        // On success the response data is the thumbnail URL, cast to String below.
        ApiResponse resp = QingAPI.requestDownloadThumbnailFromQiNiu(userId,
                session, fileId);
        // A failed request throws the server's result code and message before anything is written
        // to localFile.
        if (!resp.isOk()) {
            throw new QingApiError(resp.result, resp.msg);
        }
        TransferOperator.download((String) resp.data, localFile, listener);
    }

    // 下载文件
    private void _downloadFile(QiNiuDownloadInfo downloadInfo, File localFile,
            ProgressListener listener) throws QingException {
        // If download throws, the config deletion and hash check below are skipped, so the
        // download state file stays in place.
        TransferOperator.download(downloadInfo.url, localFile, listener);
        // 下载成功后，删除下载配置
        new DownloadStateConfig(localFile).deleteConfig();
        // 检查SHA1，看文件是否一致
        verifyFile(downloadInfo.sha1, localFile);
    }

    // 下载用户资源
    private void _downloadUserResource(QiNiuDownloadInfo downloadInfo,
            String userResId, String resourceName, File localFile,
            ProgressListener listener) throws QingException {
        // For example, resourceName "avatar" downloads to "avatar.tmp" in localFile's directory,
        // and the content reaches localFile only after the hash check passes.
        String userFileName = resourceName + ".tmp";
        File userFile = new File(localFile.getParent(), userFileName);
        _downloadFile(downloadInfo, userFile, listener);
        // Reached only when verifyFile did not throw, so only content whose hash matched is moved
        // to the requested name.
        userFile.renameTo(localFile);
    }

    // 校验SHA1
    private void verifyFile(String sha1, File localFile)
            throws QingIoException {
        // Case-insensitive, so an uppercase or lowercase hex digest from either side still
        // matches.
        if (sha1.equalsIgnoreCase(Util.getSHA1(localFile)) == false) {
            // 本地文件同网盘服务器的文件SHA1不一致，需要删除这个文件
            FileHelper.deleteFile(localFile);
            throw new QingIoException(
                    "file sha1 mismatch after download file from qiniu!");
        }
    }

    @Override
    public void donwloadFile(String userId, Session session, String fileId,
            File localFile, ProgressListener listener) throws QingException {
        // fileId is not used; the target comes entirely from mDownloadInfo.
        _downloadFile(mDownloadInfo, localFile, listener);
    }

    @Override
    public void downloadHistoryFile(String userId, Session session,
            String fileVerId, File localFile, ProgressListener listener)
            throws QingException {
        // Same path as a normal file download; fileVerId is not consulted because the version's
        // url comes from mDownloadInfo.
        _downloadFile(mDownloadInfo, localFile, listener);
    }

    @Override
    public void downloadThumbnail(String userId, Session session,
            String fileId, File localFile, ProgressListener listener)
            throws QingException {
        _donwloadThumbnail(userId, session, fileId, localFile, listener);

    }

    @Override
    public void downloadUserResource(String userId, Session session,
            String userResId, String resourceName, File localFile,
            ProgressListener listener) throws QingException {
        // userResId is passed through but _downloadUserResource only uses resourceName to name the
        // temporary file.
        _downloadUserResource(mDownloadInfo, userResId, resourceName, localFile,
                listener);
    }
}
