/*
 * Gson-mapped response body pairing a list of department nodes under JSON key depts with a list of
 * user nodes under key users; the lists deserialize straight into the UI node types with no
 * separate conversion step.
 */
package cn.norvavio.work.base.contacts.addressbook.model.network;

import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.contacts.addressbook.model.ui.DepartmentNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.UserNode;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson fills the private fields reflectively rather than through the setters.
 */
@NeededForReflection
public class DepartmentInfo {
    @SerializedName("depts")
    private List<DepartmentNode> departmentNodeList;
    @SerializedName("users")
    private List<UserNode> userNodeList;

    /**
     * Returns null, not an empty list, when depts is absent from the JSON; the same holds for
     * users.
     */
    public List<DepartmentNode> getDepartmentNodeList() {
        return departmentNodeList;
    }

    public List<UserNode> getUserNodeList() {
        return userNodeList;
    }

    public void setDepartmentNodeList(List<DepartmentNode> departmentNodeList) {
        this.departmentNodeList = departmentNodeList;
    }

    public void setUserNodeList(List<UserNode> userNodeList) {
        this.userNodeList = userNodeList;
    }
}
