package cn.norvavio.work.yunsdk.model.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Response wrapper holding the "fileinfo" object plus a "result" string. toString also
 * handles an unset fileInfo.
 */
public final class FileMetadata extends AbstractData {

    @Expose
    @SerializedName("fileinfo")
    private FileInfo fileInfo;

    @Expose
    @SerializedName("result")
    private String result;

    public FileInfo getFileInfo() {
        return fileInfo;
    }

    @Override

    public String toString() {
        return "FileMetadata{" +
                "" + fileInfo +
                ", result=" + result +
                '}';
    }
}
