/*
 * Gson-mapped membership record tying a user id to a company id, with role, status, title, unique
 * name, extension number, sort key and creation and update times. Each annotated field maps to one
 * snake_case JSON key, and jsonInfo has no annotation. Getters and setters only copy values and
 * apply no checks or defaults, so absent numeric keys read as 0 and absent strings as null.
 */
package cn.norvavio.work.base.contacts.addressbook.model.network;

import cn.norvavio.work.base.NeededForReflection;

import com.google.gson.annotations.SerializedName;

@NeededForReflection
public class ServerCompanyMember {

    @SerializedName("company_id")
    private long companyId;
    @SerializedName("created_at")
    private long createTime;
    /**
     * Kept as a String, so leading zeros or symbols in the number are preserved.
     */
    @SerializedName("ext_phone_number")
    private String extPhoneNumber;
    /**
     * JSON key team_role is read into role, which getRole and setRole use.
     */
    @SerializedName("team_role")
    private int role;
    @SerializedName("sort_key")
    private int sortKey;
    /**
     * A raw int; this class gives its values no meaning.
     */
    @SerializedName("status")
    private int status;
    @SerializedName("title")
    private String title;
    @SerializedName("unique_name")
    private String uniqueName;
    @SerializedName("updated_at")
    private long updateTime;
    @SerializedName("user_id")
    private long userId;

    private String jsonInfo;


    public long getCompanyId() {
        return companyId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getExtPhoneNumber() {
        return extPhoneNumber;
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

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setExtPhoneNumber(String extPhoneNumber) {
        this.extPhoneNumber = extPhoneNumber;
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

    /**
     * These one-line accessors behave like the multi-line ones above and only return or assign the
     * field.
     */
    public String getTitle() { return title;    }

    public String getUniqueName() { return uniqueName;    }

    public void setTitle(String title) { this.title = title;    }

    public void setUniqueName(String uniqueName) { this.uniqueName = uniqueName;}
}
