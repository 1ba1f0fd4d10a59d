/*
 * Gson-mapped list of groups read from the JSON key groups.
 */
package cn.norvavio.work.yunsdk.model.group;

import cn.norvavio.work.yunsdk.model.YunBaseResult;
import cn.norvavio.work.yunsdk.model.bean.GroupInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public final class GetGroupsResult extends YunBaseResult {
    @Expose
    @SerializedName("groups")
    private ArrayList<GroupInfo> groups;

    /**
     * Returns the stored list itself, so changes made by a caller show up in this result. It is
     * null when the reply lacked the key.
     */
    public ArrayList<GroupInfo> getGroups() {
        return groups;
    }

    @Override
    public String toString() {
        return "GetGroupsResult{" +
                "mGroupInfos=" + groups +
                '}';
    }
}
