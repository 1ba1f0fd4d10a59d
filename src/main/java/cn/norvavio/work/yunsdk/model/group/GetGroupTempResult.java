/*
 * Holds the GroupInfo supplied to the constructor. Nothing can replace it afterwards, and
 * getGroupInfo hands back that reference, null if null was supplied.
 */
package cn.norvavio.work.yunsdk.model.group;

import cn.norvavio.work.yunsdk.model.YunBaseResult;
import cn.norvavio.work.yunsdk.model.bean.GroupInfo;

public class GetGroupTempResult extends YunBaseResult {
    private GroupInfo groupInfo;

    public GetGroupTempResult(GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    public GroupInfo getGroupInfo() {
        return groupInfo;
    }

    @Override
    public String toString() {
        return "GetGroupTempResult{" +
                "mGroupInfo=" + groupInfo +
                '}';
    }
}
