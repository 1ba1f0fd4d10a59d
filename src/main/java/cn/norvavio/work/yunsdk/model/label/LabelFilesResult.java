/*
 * Holds the FileInfo list that Gson parses from the files array of a label listing. If the reply
 * has no files key, the list stays null. The getter returns the stored list itself, so callers
 * that change it change this result.
 */
package cn.norvavio.work.yunsdk.model.label;

import cn.norvavio.work.yunsdk.model.YunBaseResult;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public final class LabelFilesResult extends YunBaseResult {

    @Expose
    @SerializedName("files")
    private ArrayList<FileInfo> files;

    public ArrayList<FileInfo> getFiles() {
        return files;
    }

    @Override
    public String toString() {
        return "GetLabelFilesResult{" +
                "mFileInfos=" + files +
                '}';
    }
}
