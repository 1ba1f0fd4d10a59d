/*
 * Gson-mapped company record from the server holding id, name, sort key and creation and update
 * times, plus a jsonInfo string that carries no serialized name.
 */
package cn.norvavio.work.base.contacts.addressbook.model.network;

import cn.norvavio.work.base.NeededForReflection;

import com.google.gson.annotations.SerializedName;

@NeededForReflection
public class ServerCompany {

    @SerializedName("id")
    private long companyId;
    /**
     * Times are plain longs; no unit or conversion is applied in this class.
     */
    @SerializedName("created_at")
    private long createTime;
    @SerializedName("name")
    private String name;
    /**
     * An int, unlike the long id and times, so a JSON value beyond int range makes Gson fail to
     * parse the record.
     */
    @SerializedName("sort_key")
    private int sortKey;
    @SerializedName("updated_at")
    private long updateTime;

    private String jsonInfo;

    public long getCompanyId() {
        return companyId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getName() {
        return name;
    }

    public int getSortKey() {
        return sortKey;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setName(String name) {
        this.name = name;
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
}
