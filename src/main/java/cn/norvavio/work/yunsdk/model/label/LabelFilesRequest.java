/*
 * Pages through the files under label 1. The path carries the fixed label ID, and offset and count
 * are exposed for the sender.
 */
package cn.norvavio.work.yunsdk.model.label;

import cn.norvavio.work.yunsdk.common.LocaleConstants;
import cn.norvavio.work.yunsdk.model.disk.FileRequest;

public final class LabelFilesRequest extends FileRequest {

    /**
     * Fixed at 1 with no way to change it, so the path is always /api/v3/labels/1/files.
     */
    private long labelId = 1;

    private int offset;
    private int count;

    public LabelFilesRequest() {
        // Defaults to the first page: offset 0, up to 200 entries.
        this(0, 200);
    }

    public LabelFilesRequest(int offset, int count) {
        this.offset = offset;
        this.count = count;
    }

    @Override
    public String getPath() {
        return String.format(LocaleConstants.usLocale,
                "/api/v3/labels/%d/files", labelId);
    }

    public int getOffset() {
        return offset;
    }

    public int getCount() {
        return count;
    }

    @Override
    public String toString() {
        return "GetLabelFilesRequest{" +
                "labelid=" + labelId +
                ", offset=" + offset +
                ", count=" + count +
                '}';
    }
}
