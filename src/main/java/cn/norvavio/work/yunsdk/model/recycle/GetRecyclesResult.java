/*
 * Wraps the list of FileInfo given at construction.
 */
package cn.norvavio.work.yunsdk.model.recycle;

import cn.norvavio.work.yunsdk.model.YunBaseResult;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;

import java.util.List;

public final class GetRecyclesResult extends YunBaseResult {
    private List<FileInfo> fileInfos;

    public GetRecyclesResult(List<FileInfo> fileInfos) {
        this.fileInfos = fileInfos;
    }

    /**
     * Returns the constructor's list itself rather than a copy, so it may be null and caller edits
     * affect this result.
     */
    public List<FileInfo> getFileInfos() {
        return fileInfos;
    }

    @Override
    public String toString() {
        return "GetRecyclesResult{" +
                "mFileInfos=" + fileInfos +
                '}';
    }
}
