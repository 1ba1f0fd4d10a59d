/*
 * Permanently removes the listed recycle-bin entries. The ids go in the files array, and the path
 * is fixed.
 */
package cn.norvavio.work.yunsdk.model.recycle;

import cn.norvavio.work.yunsdk.model.disk.FileRequest;

import java.util.Arrays;

public final class DeleteRecyclesRequest extends FileRequest {
    private long[] files;

    /**
     * Keeps the array as passed without copying it, so later edits by the caller change this
     * request, and getFiles exposes that same array.
     */
    public DeleteRecyclesRequest(long[] files) {
        this.files = files;
    }

    @Override
    public String getPath() {
        return "/api/v3/recycles/batch/destory";
    }

    public long[] getFiles() {
        return files;
    }

    @Override
    public String toString() {
        // Arrays.toString prints null for a null array and [] for an empty one.
        return "DeleteRecyclesRequest{" +
                "files=" + Arrays.toString(files) +
                '}';
    }
}
