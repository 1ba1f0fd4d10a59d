/*
 * Result of an image upload: the download url for the uploaded image plus the upload reply.
 */
package cn.norvavio.work.yunsdk.model.upload;

import cn.norvavio.work.yunsdk.model.YunBaseResult;
import cn.norvavio.work.yunsdk.model.uploadimage.UploadImage2Ks3Result;

public final class UploadImageResult extends YunBaseResult {
    private String downloadUrl;
    private UploadImage2Ks3Result result;

    /**
     * downloadUrl comes from the upload-url reply obtained before the upload, not from the upload
     * reply itself.
     */
    public UploadImageResult(String downloadUrl, UploadImage2Ks3Result result) {
        this.downloadUrl = downloadUrl;
        this.result = result;
    }

    /**
     * The upload reply has no getter here, so this url is the only value callers read.
     */
    public String getDownloadUrl() {
        return downloadUrl;
    }

    @Override
    public String toString() {
        return "UploadImageResult{" +
                "downloadUrl='" + downloadUrl + '\'' +
                ", result=" + result +
                '}';
    }
}
