/*
 * Carries one GroupInfo without a constructor argument, unlike the other group results.
 */
package cn.norvavio.work.yunsdk.model.group;

import cn.norvavio.work.yunsdk.model.YunBaseResult;
import cn.norvavio.work.yunsdk.model.bean.GroupInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetSpecialGroupResult extends YunBaseResult {
    @Expose
    @SerializedName("")
    private GroupInfo groupInfo;

    /**
     * Replaces the held reference. getGroupInfo then returns whatever was set last, including
     * null.
     */
    public void setGroupInfo(GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    public GroupInfo getGroupInfo() {
        return groupInfo;
    }

    @Override
    public String toString() {
        return "GetSpecialGroupResult{" +
                "mGroupInfo=" + groupInfo +
                '}';
    }
}
