/*
 * Gathers what an upload to the storage URL needs: the target URL, policy, signature, key, access
 * key id and token, all passed to the constructor. A file name, progress listener and cancel
 * handle are set afterwards and stay null until then. getPath and getUrl both return the
 * constructor's url unchanged, so the request goes to that address rather than to a relative API
 * path.
 */
package cn.norvavio.work.yunsdk.model.file;

import cn.norvavio.work.yunsdk.callback.ProgressListener;
import cn.norvavio.work.yunsdk.network.CancelHandle;
import cn.norvavio.work.yunsdk.model.disk.FileRequest;

/**
 * 上传文件到KS3
 *
 */
public final class UploadFile2Ks3Request extends FileRequest {

    private CancelHandle uploadTask;
    private String url;
    private String policy;
    private String signature;
    private String key;
    private String accessKeyId;
    private String token;
    private String fileName;

    /**
     * 进度回调
     */
    private ProgressListener<UploadFile2Ks3Request> progressListener;

    /**
     * All six parameters are Strings, so callers must keep the order url, policy, signature, key,
     * accessKeyId, token; a swapped pair still compiles.
     */
    public UploadFile2Ks3Request(String url, String policy, String signature, String key,
                                 String accessKeyId, String token) {
        this.url = url;
        this.policy = policy;
        this.signature = signature;
        this.key = key;
        this.accessKeyId = accessKeyId;
        this.token = token;

        // Passes false to the inherited setCacheable during construction, as UploadFile2KPRequest
        // does.
        setCacheable(false);
    }

    public void setProgressListener(ProgressListener<UploadFile2Ks3Request> progressListener) {
        this.progressListener = progressListener;
    }

    public void setUploadTask(CancelHandle uploadTask) {
        this.uploadTask = uploadTask;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public String getPath() {
        return url;
    }

    public String getUrl() {
        return url;
    }

    public CancelHandle getUploadTask() {
        return uploadTask;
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

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public ProgressListener<UploadFile2Ks3Request> getProgressListener() {
        return progressListener;
    }

    public String getFileName() {
        return fileName;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        // token, fileName and uploadTask are left out of this text.
        return "UploadFile2Ks3Request{" +
                "url='" + url + '\'' +
                ", policy='" + policy + '\'' +
                ", signature='" + signature + '\'' +
                ", key='" + key + '\'' +
                ", accessKeyId='" + accessKeyId + '\'' +
                ", progress=" + progressListener +
                '}';
    }
}
