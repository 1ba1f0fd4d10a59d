/*
 * Routes download and upload calls to a storage-specific transmitter chosen per call. Each file or
 * resource operation first asks QingAPI for download info or upload authorization, and
 * selectDelegate uses the returned store to build a KP or QiNiu transmitter. The call is then
 * forwarded to that transmitter. The delegate fields are overwritten on every call, so the init
 * step must always run just before the forwarded call. For servers of type "i18n", most methods
 * return immediately, and uploads return null. Thumbnails skip the server lookup and always use
 * the QiNiu transmitters.
 */
package cn.norvavio.qing.sdk.transfer;

import cn.norvavio.qing.sdk.ProgressListener;
import cn.norvavio.qing.sdk.QingAPI;
import cn.norvavio.qing.sdk.Resource;
import cn.norvavio.qing.sdk.data.FileInfo;
import cn.norvavio.qing.sdk.data.ResourceInfo;
import cn.norvavio.qing.sdk.data.UnivDownloadInfo;
import cn.norvavio.qing.sdk.data.UnivUploadAuthInfo;
import cn.norvavio.qing.sdk.exception.QingApiError;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.net.ApiResponse;
import cn.norvavio.qing.sdk.session.Session;
import cn.norvavio.qing.sdk.util.Util;

import java.io.File;

public class FileTransmitter implements IDLTransmitter, IULTransmitter {

    /**
     * Download delegate built by the most recent init*Download* call. It is null until the first
     * download.
     */
    private IDLTransmitter mDLDelegate;
    /**
     * Upload delegate built by the most recent initUploadDelegateTransmitter call.
     */
    private IULTransmitter mULDelegate;

    /**
     * Hashes the whole file twice (SHA-1 and MD5) and sends both, with its length, to request
     * upload authorization. A server reply without data becomes a QingApiError carrying the
     * server's result and message.
     */
    private UnivUploadAuthInfo getUnivUploadAuthInfo(String serverId, Session session, String parentId, String groupId, String filename,
                                                     File file, String hash) throws QingException {
        String sha1 = Util.getSHA1(file);
        String md5 = Util.getMD5(file);
        String storeType = "kp_qn";
        // The uploadFailStatus flags are static and shared by every instance. When one is set,
        // this request asks for the other store and clears the flag, so the switch lasts for
        // exactly one request. When neither is set, "kp_qn" is sent.
        if (KPULTransmitter.uploadFailStatus) {
            KPULTransmitter.uploadFailStatus = false;
            storeType = "qn";
        } else if (QiNiuULTransmitter.uploadFailStatus) {
            QiNiuULTransmitter.uploadFailStatus = false;
            storeType = "kp";
        }
        ApiResponse response = QingAPI.requestUnivUpload(serverId, session, storeType, parentId, groupId, filename, sha1,
                md5, file.length(), hash);
        UnivUploadAuthInfo authInfo = (UnivUploadAuthInfo) response.data;
        if (null == authInfo) {
            throw new QingApiError(response.result, response.msg);
        }
        return authInfo;
    }

    private void initDownloadFileDelegateTransmitter(String serverId, Session session, String fileId) throws QingException {
        // The "kp_qn" value and the true flag are sent unchanged on every file download request.
        // The response's store field decides the delegate.
        ApiResponse response = QingAPI.requestUnivDownloadFile(serverId, session, true, "kp_qn", fileId);
        UnivDownloadInfo info = (UnivDownloadInfo) response.data;
        if (null == info) {
            throw new QingApiError(response.result, response.msg);
        }
        selectDelegate(info);
    }

    private void initDownloadHistoryFileDelegateTransmitter(String serverId, Session session, String fileId) throws QingException {
        // Same flow as the file download, but the info is requested from the history-file
        // endpoint.
        ApiResponse response = QingAPI.requestUnivDownloadHistoryFile(serverId, session, true, "kp_qn", fileId);
        UnivDownloadInfo info = (UnivDownloadInfo) response.data;
        if (null == info) {
            throw new QingApiError(response.result, response.msg);
        }
        selectDelegate(info);
    }

    private void initDownloadUserResourceDelegateTransmitter(String serverId, Session session, String fileId, String filename) throws QingException {
        // User resources are looked up by file id and filename.
        ApiResponse response = QingAPI.requestDownloadUserResource(serverId, session, fileId, filename, "kp_qn");
        UnivDownloadInfo info = (UnivDownloadInfo) response.data;
        if (null == info) {
            throw new QingApiError(response.result, response.msg);
        }
        selectDelegate(info);
    }

    private void initUploadDelegateTransmitter(String serverId, Session session, String parentId, String groupId, String filename, File file,
                                               String hash) throws QingException {
        UnivUploadAuthInfo info = getUnivUploadAuthInfo(serverId, session, parentId, groupId, filename, file, hash);
        selectDelegate(info);
    }

    /**
     * Compares the type that Resource reports for the server id. Any other or null type counts as
     * not i18n.
     */
    private static boolean isI18N(String serverId) {
        return "i18n".equals(Resource.getTypeByServer(serverId));
    }

    /**
     * Matching is case-insensitive. KP gets block information parsed from the response JSON, and
     * QiNiu gets its own download info.
     */
    private void selectDelegate(UnivDownloadInfo info) throws QingException {
        if ("kp".equalsIgnoreCase(info.store)) {
            mDLDelegate = new KPDLTransmitter(UnivDownloadInfo.getKPDownloadLBlocksInfo(info.jsonObject));
            return;
        }
        if ("qn".equalsIgnoreCase(info.store)) {
            mDLDelegate = new QiNiuDLTransmitter(UnivDownloadInfo.getQiNiuDownloadInfo(info.jsonObject));
            return;
        }
        // Any other store value throws an unchecked IllegalStateException, not a QingException.
        throw new IllegalStateException("unknown storage type!");
    }

    private void selectDelegate(UnivUploadAuthInfo info) throws QingException {
        if ("kp".equalsIgnoreCase(info.store)) {
            // A KP upload transmitter is built without the authorization JSON. Only QiNiu receives
            // parsed auth info.
            mULDelegate = new KPULTransmitter();
            return;
        }
        if ("qn".equalsIgnoreCase(info.store)) {
            mULDelegate = new QiNiuULTransmitter(UnivUploadAuthInfo.getQiNiuUploadAuthInfo(info.jsonObject));
            return;
        }
        throw new IllegalStateException("unknown storage type!");
    }

    @Override
    public void donwloadFile(String serverId, Session session, String fileId, File file, ProgressListener progressListener) throws QingException {
        // On i18n servers nothing is requested or written, and the caller gets no error.
        if (isI18N(serverId)) {
            return;
        }
        initDownloadFileDelegateTransmitter(serverId, session, fileId);
        mDLDelegate.donwloadFile(serverId, session, fileId, file, progressListener);
    }

    @Override
    public void downloadHistoryFile(String serverId, Session session, String fileId, File file, ProgressListener progressListener) throws QingException {
        if (isI18N(serverId)) {
            return;
        }
        initDownloadHistoryFileDelegateTransmitter(serverId, session, fileId);
        mDLDelegate.downloadHistoryFile(serverId, session, fileId, file, progressListener);
    }

    @Override
    public void downloadThumbnail(String serverId, Session session, String fileId, File file, ProgressListener listener) throws QingException {
        if (isI18N(serverId)) {
            return;
        }
        // A new QiNiu transmitter is used directly, with no store lookup.
        new QiNiuDLTransmitter().downloadThumbnail(serverId, session, fileId, file, listener);
    }

    @Override
    public void downloadUserResource(String serverId, Session session, String fileId, String filename, File file,
                                     ProgressListener progressListener) throws QingException {
        // There is no i18n check here, so user resources always go through the server lookup.
        initDownloadUserResourceDelegateTransmitter(serverId, session, fileId, filename);
        mDLDelegate.downloadUserResource(serverId, session, fileId, filename, file, progressListener);
    }

    @Override
    public FileInfo uploadCloudFile(String serverId, Session session, String parentId, String groupId, String filename, File file,
                                    ProgressListener progressListener) throws QingException {
        if (isI18N(serverId)) {
            return null;
        }
        // The hash argument to the authorization request is null for cloud files.
        initUploadDelegateTransmitter(serverId, session, parentId, groupId, filename, file, null);
        return mULDelegate.uploadCloudFile(serverId, session, parentId, groupId, filename, file, progressListener);
    }

    @Override
    public FileInfo uploadRoamingFile(String serverId, Session session, String parentId, String groupId, String filename, String hash, File file,
                                      ProgressListener progressListener) throws QingException {
        if (isI18N(serverId)) {
            return null;
        }
        initUploadDelegateTransmitter(serverId, session, parentId, groupId, filename, file, null);
        return mULDelegate.uploadRoamingFile(serverId, session, parentId, groupId, filename, hash, file, progressListener);
    }

    @Override
    public String uploadThumbnail(String serverId, Session session, String fileId, File file, ProgressListener listener) throws QingException {
        if (isI18N(serverId)) {
            return null;
        }
        return (new QiNiuULTransmitter()).uploadThumbnail(serverId, session, fileId, file, listener);
    }

    @Override
    public ResourceInfo uploadUserResource(String serverId, Session session, String parentId, String groupId, File file,
                                           ProgressListener pProgressListener) throws QingException {
        // The authorization request gets null parent and group ids, groupId in the filename
        // position and parentId in the hash position. The delegate then receives the arguments in
        // their declared order.
        initUploadDelegateTransmitter(serverId, session, null, null, groupId, file, parentId);
        return mULDelegate.uploadUserResource(serverId, session, parentId, groupId, file, pProgressListener);
    }
}
