/*
 * A light user entry for address book lists, with its id, nick name, sort key and avatar mapped
 * from JSON by Gson. The status, UI type and URI are local state with defaults. The string id is
 * derived from the numeric id rather than stored.
 */
package cn.norvavio.work.base.contacts.addressbook.model.ui;

import android.net.Uri;

import cn.norvavio.work.base.NeededForReflection;

import com.google.gson.annotations.SerializedName;

/**
 * Simple user node
 */
@NeededForReflection
public class UserNode implements AddressBookNode {

    @SerializedName("id")
    private long id;
    @SerializedName("nick_name")
    private String name;
    @SerializedName("sort_key")
    private int sorkKey;
    @SerializedName("avatar")
    private String avatar;
    /**
     * Defaults to 1 until setStatus changes it.
     */
    private int status = 1;


    /**
     * Row UI type, 104 unless setUiType replaces it; getUIType returns this value.
     */
    private int uiType = 104;

    /**
     * Not mapped from JSON; null until setUri is called.
     */
    private Uri uri;

    public UserNode() {
    }

    @Override
    public long getId() {
        return this.id;
    }
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getAvatar() {
        return this.avatar;
    }
    public void setAvatar(String str) {
        this.avatar = str;
    }

    @Override
    public String getName() {
        return this.name;
    }

    /**
     * Derived from the numeric id on each call: id 42 gives "42", and an unset id gives "0".
     */
    @Override
    public String getStringId() {
        return String.valueOf(id);
    }

    @Override
    public int getUIType() {
        return uiType;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /**
     * Does nothing, because getStringId always derives its value from id.
     */
    public void setStringId(String id) {

    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUiType(int type) {
        this.uiType = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSorkKey() {
        return sorkKey;
    }

    public void setSorkKey(int sorkKey) {
        this.sorkKey = sorkKey;
    }
}
