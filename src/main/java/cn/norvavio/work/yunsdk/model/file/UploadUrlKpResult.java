/*
 * Gson result for an upload-URL reply, read from the keys stat and upload_url. The URL has a
 * getter, while the status shows only through toString.
 */
package cn.norvavio.work.yunsdk.model.file;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class UploadUrlKpResult extends FileResultBase {

    @Expose
    @SerializedName("stat")
    private String status;

    @Expose
    @SerializedName("upload_url")
    private String uploadUrl;

    public String getUploadUrl() {
        return uploadUrl;
    }

    @Override
    public String toString() {
        return "GetUploadUrlKPResult{" +
                "stat='" + status + '\'' +
                ", uploadUrl='" + uploadUrl + '\'' +
                '}';
    }
}
