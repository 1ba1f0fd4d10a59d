/*
 * Gson-mapped search reply, reading the matching FileInfo entries from the JSON key files.
 */
package cn.norvavio.work.yunsdk.model.search;

import cn.norvavio.work.yunsdk.model.YunBaseResult;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public final class GetSearchFileResult extends YunBaseResult {
    @Expose
    @SerializedName("files")
    private ArrayList<FileInfo> fileInfos;

    /**
     * Returns the list itself, not a copy. It is null when the reply omitted files.
     */
    public ArrayList<FileInfo> getFileInfos() {
        return fileInfos;
    }

    @Override
    public String toString() {
        return "GetSearchFileResult{" +
                "mFileInfos=" + fileInfos +
                '}';
    }
}
