/*
 * Carries a file path and an absolute upload URL, which getPath returns as is rather than a
 * relative API path. The progress callback and the cancel handle stay null until their setters
 * run, so code that uses them must set or check them first.
 */
package cn.norvavio.work.yunsdk.model.file;

import cn.norvavio.work.yunsdk.callback.ProgressListener;
import cn.norvavio.work.yunsdk.network.CancelHandle;
import cn.norvavio.work.yunsdk.model.disk.FileRequest;

/**
 * 上传文件到KP
 *
 */
@Deprecated
public final class UploadFile2KPRequest extends FileRequest {

    private CancelHandle uploadTask;
    private String uploadUrl;
    private String filePath;

    private ProgressListener<UploadFile2KPRequest> callback;

    public UploadFile2KPRequest(String uploadUrl, String filePath) {
        this.uploadUrl = uploadUrl;
        this.filePath = filePath;

        // Each instance calls the inherited setCacheable with false during construction, before
        // any caller can change it.
        setCacheable(false);
    }

    public void setCallback(ProgressListener<UploadFile2KPRequest> callback) {
        this.callback = callback;
    }

    public void setUploadTask(CancelHandle uploadTask) {
        this.uploadTask = uploadTask;
    }

    @Override
    public String getPath() {
        return uploadUrl;
    }

    public CancelHandle getUploadTask() {
        return uploadTask;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public ProgressListener<UploadFile2KPRequest> getCallback() {
        return callback;
    }

    @Override
    public String toString() {
        return "UploadFile2KPRequest{" +
                "uploadUrl='" + uploadUrl + '\'' +
                ", filePath='" + filePath + '\'' +
                '}';
    }
}
