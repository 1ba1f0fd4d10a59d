/*
 * Wraps the GroupInfo passed to the constructor. There is no setter, so getGroupInfo always
 * returns that same reference, which is null if null was passed.
 */
package cn.norvavio.work.yunsdk.model.group;

import cn.norvavio.work.yunsdk.model.YunBaseResult;
import cn.norvavio.work.yunsdk.model.bean.GroupInfo;

public final class GetGroupByContactResult extends YunBaseResult {
    private GroupInfo groupInfo;

    public GetGroupByContactResult(GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    public GroupInfo getGroupInfo() {
        return groupInfo;
    }

    @Override
    public String toString() {
        return "GetGroupByContactResult{" +
                "mGroupInfo=" + groupInfo +
                '}';
    }
}
