/*
 * Gson-mapped group record holding id, company id, name, avatar, notice, type, sort key and
 * creation, update and deletion times, plus an unannotated jsonInfo field. Timestamp fields drop
 * the _at suffix of their JSON keys, and the other annotated fields keep their key names.
 * Accessors only copy values, so absent numbers read as 0 and absent strings as null.
 */
package cn.norvavio.work.base.contacts.addressbook.model.network;

import cn.norvavio.work.base.NeededForReflection;

import com.google.gson.annotations.SerializedName;

@NeededForReflection
public class ServerGroup {
    /**
     * Stored exactly as sent; this class does not check whether the value is a URL or some other
     * reference.
     */
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("company_id")
    private long companyId;
    @SerializedName("created_at")
    private long createTime;
    /**
     * Reads as 0 when deleted_at is absent from the JSON.
     */
    @SerializedName("deleted_at")
    private long deleteTime;
    /**
     * A long, the same type as ServerDepartment.groupId and ServerCompanyMember.companyId, so
     * those compare without conversion.
     */
    @SerializedName("id")
    private long id;
    @SerializedName("name")
    private String name;
    @SerializedName("notice")
    private String notice;
    @SerializedName("sort_key")
    private int sortKey;
    /**
     * A raw int; this class gives its values no meaning.
     */
    @SerializedName("type")
    private int type;
    @SerializedName("updated_at")
    private long updateTime;

    private String jsonInfo;

    public String getAvatar() {
        return avatar;
    }

    public long getCompanyId() {
        return companyId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getDeleteTime() {
        return deleteTime;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNotice() {
        return notice;
    }

    public int getSortKey() {
        return sortKey;
    }

    public int getType() {
        return type;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDeleteTime(long deleteTime) {
        this.deleteTime = deleteTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }

    public void setType(int type) {
        this.type = type;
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

}
