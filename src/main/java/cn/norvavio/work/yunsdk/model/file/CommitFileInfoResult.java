/*
 * Holds the reply to a file commit, with Gson filling fileinfo and result from the JSON keys named
 * in the annotations.
 */
package cn.norvavio.work.yunsdk.model.file;

import cn.norvavio.work.yunsdk.model.YunBaseResult;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 提交文件信息的请求结果
 *
 */
public final class CommitFileInfoResult extends YunBaseResult {

    /**
     * Stays null when the reply has no "fileinfo" key, so callers of getFileInfo must check for
     * null.
     */
    @SerializedName("fileinfo")
    @Expose
    private FileInfo fileinfo;
    @SerializedName("result")
    @Expose
    private String result;

    public FileInfo getFileInfo() {
        return fileinfo;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "CommitFileInfoResult{" +
                "mFileInfo=" + fileinfo +
                ", result='" + result + '\'' +
                '}';
    }
}
