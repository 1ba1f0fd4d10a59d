/*
 * Holds the upload reply fields that Gson reads from the keys "i", "sha1", "size" and "stat".
 */
package cn.norvavio.work.yunsdk.model.file;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 上传文件到KP
 *
 */
@Deprecated
public final class UploadFile2KPResult extends UploadFileResultBase {

    /**
     * The store id arrives under the short key "i"; the field can be renamed, but changing the
     * annotation value would leave storeId null.
     */
    @SerializedName("i")
    @Expose
    private String storeId;
    @SerializedName("sha1")
    @Expose
    private String sha1;
    /**
     * size and stat have no getters and appear only in toString.
     */
    @SerializedName("size")
    @Expose
    private long size;
    @SerializedName("stat")
    @Expose
    private String stat;

    public String getStoreId() {
        return storeId;
    }

    public String getSha1() {
        return sha1;
    }

    @Override
    public String toString() {
        return "UploadFile2KPResult{" +
                "storeId='" + storeId + '\'' +
                ", sha1='" + sha1 + '\'' +
                ", size=" + size +
                ", stat='" + stat + '\'' +
                '}';
    }

}
