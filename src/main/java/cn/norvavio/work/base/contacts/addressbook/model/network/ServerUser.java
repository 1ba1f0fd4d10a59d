/*
 * Maps one user record between JSON and Java through Gson. The server's id key binds to userId,
 * and the other annotated fields bind to the snake_case keys in their annotations. favoriteCode,
 * jsonInfo and page carry no annotation, so they match only keys spelled like the field. Favourite
 * state is kept as a three-valued int: -1 until set, and 1 or 0 once known. isFavorite and
 * setIsFavorite translate it to and from a boolean.
 */
package cn.norvavio.work.base.contacts.addressbook.model.network;

import cn.norvavio.work.base.NeededForReflection;

import com.google.gson.annotations.SerializedName;

@NeededForReflection
public class ServerUser {
    @SerializedName("address")
    private String address;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName(value = "created_at")
    private long createTime;

    @SerializedName(value = "deleted_at")
    private long deleteTime;

    @SerializedName("email")
    private String email;

    @SerializedName("first_name")
    private String firstName;

    /**
     * -1 means the favourite state has not been set. The class has an implicit no-arg constructor,
     * so Gson keeps this initializer when the JSON lacks the key. isFavorite gives false for both
     * -1 and 0, so read getFavoriteCode when the unset case matters.
     */
    private int favoriteCode = -1;

    private String jsonInfo;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("nick_name")
    private String nickName;

    /**
     * page has no annotation and is only filled by Gson from a key literally named page; otherwise
     * it stays 0 until setPage is called.
     */
    private int page;

    @SerializedName("phone_number")
    private String phoneNumber;

    @SerializedName("pinyin")
    private String pinyin;

    @SerializedName("sex")
    private int sex;

    @SerializedName("sort_key")
    private int sortKey;

    /**
     * Stays 1 when status is absent from the JSON, since Gson runs this initializer through the
     * no-arg constructor. An explicit value in the JSON replaces it.
     */
    @SerializedName("status")
    private int status = 1;

    @SerializedName(value = "updated_at")
    private long updateTime;

    /**
     * The JSON key here is id, not user_id, unlike ServerGroupMember, which reads its user id from
     * user_id.
     */
    @SerializedName(value = "id")
    private long userId;

    public String getAddress() {
        return address;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getDeleteTime() {
        return deleteTime;
    }

    public String getEmail() {
        return email;
    }

    public int getFavoriteCode() {
        return favoriteCode;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getJsonInfo() {
        return jsonInfo;
    }

    public String getLastName() {
        return lastName;
    }

    public String getNickName() {
        return nickName;
    }

    public int getPage() {
        return page;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPinyin() {
        return pinyin;
    }

    public int getSex() {
        return sex;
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

    /**
     * Only the code 1 counts as favourite. For example, a fresh object with favoriteCode -1
     * returns false, and so does one with 0.
     */
    public boolean isFavorite() {
        return favoriteCode == 1;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDeleteTime(long deleteTime) {
        this.deleteTime = deleteTime;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFavoriteCode(int favoriteCode) {
        this.favoriteCode = favoriteCode;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Collapses the boolean into 1 or 0. After this call the unset value -1 only returns through
     * setFavoriteCode(-1).
     */
    public void setIsFavorite(boolean isFavorite) {
        this.favoriteCode = isFavorite ? 1 : 0;
    }

    public void setJsonInfo(String jsonInfo) {
        this.jsonInfo = jsonInfo;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setSex(int sex) {
        this.sex = sex;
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
}
