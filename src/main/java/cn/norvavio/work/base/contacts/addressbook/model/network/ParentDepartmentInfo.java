/*
 * Gson-mapped record of a department id, its path string and its path name, with plain getters and
 * setters.
 */
package cn.norvavio.work.base.contacts.addressbook.model.network;

import cn.norvavio.work.base.NeededForReflection;

import com.google.gson.annotations.SerializedName;

@NeededForReflection
public class ParentDepartmentInfo {


    @SerializedName("id")
    private String deptId;
    /**
     * JSON key path is stored under the name deptIds as one raw string; nothing here splits it.
     */
    @SerializedName("path")
    private String deptIds;
    @SerializedName("path_name")
    private String pathName;


    public String getDeptId() {
        return deptId;
    }

    public String getDeptIds() {
        return deptIds;
    }

    public String getPathName() {
        return pathName;
    }


    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    /**
     * Writes the same field getDeptIds reads, that is, the path value.
     */
    public void setDeptIds(String ids) {
        this.deptIds = ids;
    }

    public void setPathName(String pathName) {
        this.pathName = pathName;
    }

}
