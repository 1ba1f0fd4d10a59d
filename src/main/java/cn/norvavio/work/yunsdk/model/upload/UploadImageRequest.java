/*
 * Holds the parameters of one image upload that UploadImageTask reads: whether it is an avatar, a
 * name, the local file path and the YunApi client.
 */
package cn.norvavio.work.yunsdk.model.upload;

import cn.norvavio.work.yunsdk.YunApi;
import cn.norvavio.work.yunsdk.callback.ProgressListener;
import cn.norvavio.work.yunsdk.model.YunBaseRequest;

public final class UploadImageRequest extends YunBaseRequest {
    private boolean isPortrait;
    private String name;
    private String uploadPath;
    private YunApi client;
    private ProgressListener<UploadImageRequest> progressCallback;

    public UploadImageRequest(boolean isPortrait, String name, String uploadPath,  YunApi client) {
        this.isPortrait = isPortrait;
        this.name = name;
        this.uploadPath = uploadPath;
        this.client = client;
    }

    public void setProgressCallback(ProgressListener<UploadImageRequest> progressCallback) {
        this.progressCallback = progressCallback;
    }

    /**
     * Returns null; the request path comes from GetUploadImageUrlRequest, and the local file from
     * getUploadPath.
     */
    @Override
    public String getPath() {
        return null;
    }

    public YunApi getClient() {
        return client;
    }

    public ProgressListener<UploadImageRequest> getProgressCallback() {
        return progressCallback;
    }

    /**
     * True selects the avatar endpoint and false the image endpoint in GetUploadImageUrlRequest.
     */
    public boolean isPortrait() {
        return isPortrait;
    }

    /**
     * Passed to UploadImage2Ks3Request as the local file to upload.
     */
    public String getUploadPath() {
        return uploadPath;
    }

    @Override
    public String toString() {
        return "UploadImageRequest{" +
                "isPortrait=" + isPortrait +
                ", name='" + name + '\'' +
                ", uploadPath='" + uploadPath + '\'' +
                '}';
    }
}
