/*
 * Wraps the GroupInfo given at construction. With no setter, getGroupInfo returns exactly that
 * reference, or null if the constructor received null.
 */
package cn.norvavio.work.yunsdk.model.group;

import cn.norvavio.work.yunsdk.model.YunBaseResult;
import cn.norvavio.work.yunsdk.model.bean.GroupInfo;

public final class GetGroupByGroupResult extends YunBaseResult {
    private GroupInfo groupInfo;

    public GetGroupByGroupResult(GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    public GroupInfo getGroupInfo() {
        return groupInfo;
    }

    @Override
    public String toString() {
        return "GetGroupByGroupResult{" +
                "mGroupInfo=" + groupInfo +
                '}';
    }
}
