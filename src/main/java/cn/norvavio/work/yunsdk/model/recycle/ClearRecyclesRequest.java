/*
 * Empties a recycle bin, either the one for a single group or the general one, depending on
 * groupId.
 */
package cn.norvavio.work.yunsdk.model.recycle;

import cn.norvavio.work.yunsdk.model.disk.FileRequest;

public final class ClearRecyclesRequest extends FileRequest {
    /**
     * Starts at -1, so the no-argument constructor selects the general bin.
     */
    private long groupId = -1;

    public ClearRecyclesRequest() {

    }

    public ClearRecyclesRequest(long groupId) {
        this.groupId = groupId;
    }

    /**
     * Zero counts as a group: 0 gives /api/v3/groups/0/recycles, while -1 or any other negative
     * value gives /api/v3/recycles.
     */
    @Override
    public String getPath() {
        return groupId >= 0 ? "/api/v3/groups/" + groupId + "/recycles" : "/api/v3/recycles";
    }

    @Override
    public String toString() {
        return "ClearRecyclesRequest{" +
                "groupId=" + groupId +
                '}';
    }
}
