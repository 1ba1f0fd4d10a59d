/*
 * Holds one page of a folder listing, with Gson filling files from the "files" key; getFiles
 * returns null, not an empty list, when the key is absent, and toString then prints "null".
 */
package cn.norvavio.work.yunsdk.model.file;

import cn.norvavio.work.yunsdk.model.YunBaseResult;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 获取文件列表的请求结果
 *
 */
public final class GetFileListResult extends YunBaseResult {

    @SerializedName("files")
    @Expose
    private ArrayList<FileInfo> files;

    /**
     * 获取返回的文件信息
     */
    public ArrayList<FileInfo> getFiles() {
        return files;
    }

    @Override
    public String toString() {
        return "GetFileListResult{" +
                "mFileInfos=" + String.valueOf(files) +
                '}';
    }
}
