/*
 * Gson-mapped department record holding its id, company id, parent id, group id, name, path, path
 * name, sort key and creation, update and deletion times, plus an unannotated jsonInfo field.
 * Accessors copy values without validation, so absent numbers read as 0 and absent strings as
 * null.
 */
package cn.norvavio.work.base.contacts.addressbook.model.network;

import cn.norvavio.work.base.NeededForReflection;

import com.google.gson.annotations.SerializedName;

@NeededForReflection
public class ServerDepartment {
    /**
     * A String here, while ServerCompany and ServerCompanyMember hold companyId as a long, so
     * matching across these types needs a conversion.
     */
    @SerializedName("company_id")
    private String companyId;
    @SerializedName("created_at")
    private long createTime;
    /**
     * When deleted_at is missing from the JSON, this reads as 0.
     */
    @SerializedName("deleted_at")
    private long deleteTime;
    /**
     * The department id is a String while parentId is a long, so comparing a parent id with
     * another department's id needs a conversion.
     */
    @SerializedName("id")
    private String departmentId;
    @SerializedName("group_id")
    private long groupId;
    @SerializedName("name")
    private String name;
    @SerializedName("parent_id")
    private long parentId;
    /**
     * path and path_name arrive as raw strings; nothing here splits them or checks them against
     * each other.
     */
    @SerializedName("path")
    private String path;
    @SerializedName("sort_key")
    private int sortKey;
    @SerializedName("updated_at")
    private long updateTime;
    @SerializedName("path_name")
    private String pathName;

    private String jsonInfo;


    public String getCompanyId() {
        return companyId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getDeleteTime() {
        return deleteTime;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public long getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public long getParentId() {
        return parentId;
    }

    public String getPath() {
        return path;
    }

    public int getSortKey() {
        return sortKey;
    }

    public long getUpdateTime() {
        return updateTime;
    }


    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDeleteTime(long deleteTime) {
        this.deleteTime = deleteTime;
    }

    /**
     * The parameter is named id but sets departmentId, the field mapped from JSON key id.
     */
    public void setDepartmentId(String id) {
        this.departmentId = id;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getJsonInfo() {
        return jsonInfo;
    }

    public void setJsonInfo(String jsonInfo) {
        this.jsonInfo = jsonInfo;
    }

    public String getPathName() {
        return pathName;
    }

    public void setPathName(String pathName) {
        this.pathName = pathName;
    }

}
