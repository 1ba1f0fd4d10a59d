/*
 * Gson-mapped record placing a user in a department, with a long user id, a String department id,
 * role, status, sort key and creation, update and deletion times, plus an unannotated jsonInfo
 * field. Values are copied as given.
 */
package cn.norvavio.work.base.contacts.addressbook.model.network;

import cn.norvavio.work.base.NeededForReflection;

import com.google.gson.annotations.SerializedName;

@NeededForReflection
public class ServerDepartmentMember {

    @SerializedName("created_at")
    private long createTime;
    /**
     * Reads as 0 when deleted_at is absent.
     */
    @SerializedName("deleted_at")
    private long deleteTime;
    /**
     * A String, like ServerDepartment.departmentId, so the two compare directly with equals.
     */
    @SerializedName("dept_id")
    private String departmentId;
    /**
     * Uses the same JSON key team_role as ServerCompanyMember and reads it into role.
     */
    @SerializedName("team_role")
    private int role;
    @SerializedName("sort_key")
    private int sortKey;
    @SerializedName("status")
    private int status;
    @SerializedName("updated_at")
    private long updateTime;
    @SerializedName("user_id")
    private long userId;


    /**
     * Not annotated, so under default Gson naming it matches only a key named jsonInfo.
     */
    private String jsonInfo;


    public long getCreateTime() {
        return createTime;
    }

    public long getDeleteTime() {
        return deleteTime;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public int getRole() {
        return role;
    }

    public int getSortKey() {
        return sortKey;
    }

    public int getStatus() {
        return status;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public long getUserId() {
        return userId;
    }


    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDeleteTime(long deleteTime) {
        this.deleteTime = deleteTime;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getJsonInfo() {
        return jsonInfo;
    }

    public void setJsonInfo(String jsonInfo) {
        this.jsonInfo = jsonInfo;
    }

}
