/*
 * Posts an image file, together with the signed form fields from GetUploadImageUrlResult, to the
 * url from that reply. UploadImageTask builds it, sets its progress callback and cancel handle,
 * and hands it to YunApi.uploadImage2Ks3.
 */
package cn.norvavio.work.yunsdk.model.uploadimage;

import cn.norvavio.work.yunsdk.callback.ProgressListener;
import cn.norvavio.work.yunsdk.network.CancelHandle;
import cn.norvavio.work.yunsdk.model.disk.FileRequest;

public final class UploadImage2Ks3Request extends FileRequest {
    private CancelHandle cancellationHandler;
    private ProgressListener<UploadImage2Ks3Request> progressCallback;
    private String path;
    private String policy;
    private String signature;
    private String key;
    private String kssAccessKeyId;
    private String acl;
    private String uploadImagePath;

    /**
     * setNeedAccessToken(false) flags that no access token is attached; the request carries the
     * policy, signature and key id from the url reply instead.
     */
    public UploadImage2Ks3Request(String path, String policy, String signature, String key,
                                  String kssAccessKeyId, String acl, String uploadImagePath) {
        this.path = path;
        this.policy = policy;
        this.signature = signature;
        this.key = key;
        this.kssAccessKeyId = kssAccessKeyId;
        this.acl = acl;
        this.uploadImagePath = uploadImagePath;
        setNeedAccessToken(false);
    }

    public void setProgressCallback(ProgressListener<UploadImage2Ks3Request> progressCallback) {
        this.progressCallback = progressCallback;
    }

    public void setCancellationHandler(CancelHandle cancellationHandler) {
        this.cancellationHandler = cancellationHandler;
    }

    /**
     * Returns the upload url from the constructor, not a service path, so the request targets that
     * url directly.
     */
    @Override
    public String getPath() {
        return path;
    }

    ;

    /**
     * Holds the same cancel handle as the url request when UploadImageTask builds it.
     */
    public CancelHandle getCancellationHandler() {
        return cancellationHandler;
    }

    public ProgressListener<UploadImage2Ks3Request> getProgressCallback() {
        return progressCallback;
    }

    public String getPolicy() {
        return policy;
    }

    public String getSignature() {
        return signature;
    }

    public String getKey() {
        return key;
    }

    public String getKssAccessKeyId() {
        return kssAccessKeyId;
    }

    /**
     * The local file whose bytes are uploaded.
     */
    public String getUploadImagePath() {
        return uploadImagePath;
    }

    @Override
    public String toString() {
        // Includes acl, which has no getter.
        return "UploadImage2Ks3Request{" +
                "path='" + path + '\'' +
                ", policy='" + policy + '\'' +
                ", signature='" + signature + '\'' +
                ", key='" + key + '\'' +
                ", kssAccessKeyId='" + kssAccessKeyId + '\'' +
                ", acl='" + acl + '\'' +
                ", uploadImagePath='" + uploadImagePath + '\'' +
                '}';
    }
}
