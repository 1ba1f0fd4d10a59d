/*
 * Describes a lookup of one group by its id, which is carried only in the path returned by
 * getPath.
 */
package cn.norvavio.work.yunsdk.model.group;

import cn.norvavio.work.yunsdk.common.LocaleConstants;
import cn.norvavio.work.yunsdk.model.disk.FileRequest;

public final class GetGroupByGroupRequest extends FileRequest {
    private long groupId;

    public GetGroupByGroupRequest(long groupId) {
        this.groupId = groupId;
    }

    /**
     * Uses the fixed LocaleConstants locale for %d. For example, groupId 9 gives /api/v3/groups/9,
     * and a negative id keeps its minus sign.
     */
    @Override
    public String getPath() {
        return String.format(LocaleConstants.usLocale, "/api/v3/groups/%d", groupId);
    }

    @Override
    public String toString() {
        return "GetGroupByGroupRequest{" +
                "groupId=" + groupId +
                '}';
    }
}
