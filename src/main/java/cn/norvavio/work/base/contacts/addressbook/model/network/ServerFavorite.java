/*
 * Gson-mapped favorite entry in which id, sort key and entity type come from annotated JSON keys,
 * while name, avatar and jsonInfo carry no serialized name.
 */
package cn.norvavio.work.base.contacts.addressbook.model.network;

import cn.norvavio.work.base.NeededForReflection;

import com.google.gson.annotations.SerializedName;

@NeededForReflection
public class ServerFavorite {

    @SerializedName("id")
    private long favoriteId;
    @SerializedName("sort_key")
    private int sortKey;
    /**
     * JSON key type is held as entityType; this class does not interpret its int values.
     */
    @SerializedName("type")
    private int entityType;

    private String name;

    private String avatar;

    private String jsonInfo;

    public String getAvatar() {
        return avatar;
    }

    public int getEntityType() {
        return entityType;
    }

    public long getFavoriteId() {
        return favoriteId;
    }

    public String getName() {
        return name;
    }

    public int getSortKey() {
        return sortKey;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setEntityType(int type) {
        this.entityType = type;
    }

    public void setFavoriteId(long favoriteId) {
        this.favoriteId = favoriteId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }

    public String getJsonInfo() {
        return jsonInfo;
    }

    public void setJsonInfo(String jsonInfo) {
        this.jsonInfo = jsonInfo;
    }

}
