/*
 * Pages through a recycle bin using offset and count. The bin is chosen by groupId, with the same
 * sign rule as ClearRecyclesRequest.
 */
package cn.norvavio.work.yunsdk.model.recycle;

import cn.norvavio.work.yunsdk.model.disk.FileRequest;

public final class GetRecyclesRequest extends FileRequest {
    /**
     * The no-argument constructor leaves offset 0, count 30 and groupId -1, which means the first
     * 30 entries of the general bin.
     */
    private long offset;
    private long count = 30;
    private long groupId = -1;

    public GetRecyclesRequest() {
    }

    /**
     * Delegates with groupId -1, so this form always targets /api/v3/recycles.
     */
    public GetRecyclesRequest(long offset, long count) {
        this(offset, count, -1);
    }

    public GetRecyclesRequest(long offset, long count, long groupId) {
        this.offset = offset;
        this.count = count;
        this.groupId = groupId;
    }

    /**
     * For example, groupId 5 gives /api/v3/groups/5/recycles, and any negative id gives
     * /api/v3/recycles.
     */
    @Override
    public String getPath() {
        return groupId >= 0 ? "/api/v3/groups/" + groupId + "/recycles" : "/api/v3/recycles";
    }

    public long getOffset() {
        return offset;
    }

    public long getCount() {
        return count;
    }

    @Override
    public String toString() {
        return "GetRecyclesRequest{" +
                "offset=" + offset +
                ", count=" + count +
                '}';
    }
}
