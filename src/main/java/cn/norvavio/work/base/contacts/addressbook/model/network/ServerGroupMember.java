/*
 * Carries one group membership record between JSON and Java. Gson fills the annotated fields from
 * keys such as group_id and team_role. Every field has a plain getter and setter, so code can also
 * build or edit a record by hand.
 */
package cn.norvavio.work.base.contacts.addressbook.model.network;

import cn.norvavio.work.base.NeededForReflection;

import com.google.gson.annotations.SerializedName;

@NeededForReflection
public class ServerGroupMember {
    /**
     * The timestamps are longs in whatever unit the server sends. An absent key leaves 0, so a
     * deleteTime of 0 cannot be told apart from a missing deleted_at key.
     */
    @SerializedName(value = "created_at")
    private long createTime;

    @SerializedName(value = "deleted_at")
    private long deleteTime;

    @SerializedName("group_id")
    private long groupId;

    /**
     * jsonInfo has no SerializedName, so Gson only fills it from a key literally named jsonInfo.
     * It is kept as a raw string and not parsed further here.
     */
    private String jsonInfo;

    /**
     * The JSON key team_role lands in role, so getRole and setRole carry that value.
     */
    @SerializedName(value = "team_role")
    private int role;

    @SerializedName("sort_key")
    private int sortKey;

    @SerializedName("status")
    private int status;

    @SerializedName("type")
    private int type;

    @SerializedName(value = "updated_at")
    private long updateTime;

    /**
     * user_id and group_id together link a user to a group. No equals is defined here, so two
     * records with the same ids are still unequal objects.
     */
    @SerializedName(value = "user_id")
    private long userId;

    public long getCreateTime() {
        return createTime;
    }

    public long getDeleteTime() {
        return deleteTime;
    }

    public long getGroupId() {
        return groupId;
    }

    public String getJsonInfo() {
        return jsonInfo;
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

    public int getType() {
        return type;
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

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setJsonInfo(String jsonInfo) {
        this.jsonInfo = jsonInfo;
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

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
