/*
 * Holds the name that Gson reads from the "newfilename" key of the upload reply; getNewFileName
 * returns null when the key is missing.
 */
package cn.norvavio.work.yunsdk.model.file;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 上传文件到KS3
 *
 */
public final class UploadFile2Ks3Result extends UploadFileResultBase {

    @SerializedName("newfilename")
    @Expose
    private String newFileName;

    public String getNewFileName() {
        return newFileName;
    }

    @Override
    public String toString() {
        return "UploadFile2Ks3Result{" +
                "newFileName='" + newFileName + '\'' +
                '}';
    }

}
