/*
 * Restores the given recycle-bin entries. The ids are held in fileIds, and the path is fixed.
 */
package cn.norvavio.work.yunsdk.model.recycle;

import cn.norvavio.work.yunsdk.model.disk.FileRequest;

import java.util.Arrays;

public final class RecoverRecyclesRequest extends FileRequest {
    private long[] fileIds;

    /**
     * Stores the caller's array without copying it, so mutating it afterwards changes what
     * getFileIds returns.
     */
    public RecoverRecyclesRequest(long[] fileIds) {
        this.fileIds = fileIds;
    }

    @Override
    public String getPath() {
        return "/api/v3/recycles/batch/recover";
    }

    public long[] getFileIds() {
        return fileIds;
    }

    @Override
    public String toString() {
        // Arrays.toString renders a null array as null and an empty one as [].
        return "RecoverRecyclesRequest{" +
                "fileids=" + Arrays.toString(fileIds) +
                '}';
    }
}
