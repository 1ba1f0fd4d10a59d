/*
 * Requests permissions for the group ids in groupIds, all of which are sent under one fixed path.
 */
package cn.norvavio.work.yunsdk.model.rootpermission;

import cn.norvavio.work.yunsdk.model.disk.FileRequest;

import java.util.Arrays;

public final class GetRootPermissionRequest extends FileRequest {
    private long[] groupIds;

    /**
     * Keeps the caller's array as is, so getGroupIds returns that same array and later edits to it
     * change this request.
     */
    public GetRootPermissionRequest(long[] groupIds) {
        this.groupIds = groupIds;
    }

    @Override
    public String getPath() {
        return "/api/v3/groups/root_permission";
    }

    public long[] getGroupIds() {
        return groupIds;
    }

    @Override
    public String toString() {
        return "GetRootPermissionRequest{" +
                "groupIds=" + Arrays.toString(groupIds) +
                '}';
    }
}
