/*
 * Holds the data for one row of a user detail screen: content with its title and extra content,
 * name, unique name, avatar, email and a favorite flag, plus a row kind set through setUIType. The
 * row kind is meant to be one of the int constants declared here. The row has no identity of its
 * own: getId, getStringId and getUri return fixed values, and their setters discard what they are
 * given.
 */
package cn.norvavio.work.base.contacts.addressbook.model.ui;

import android.net.Uri;

import cn.norvavio.work.base.NeededForReflection;

/**
 * User detail item node
 */
@NeededForReflection
public class UserDetailItemNode implements AddressBookNode {
    private String content;
    private int itemType;
    private String name;
    private String avatar;
    private String email;
    /**
     * Starts false, so a row is not a favorite unless setFavorite(true) is called.
     */
    private boolean isFavorite = false;
    private String itemContentTitle;
    private String extraContent;
    private String uniqueName;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    /**
     * Row kinds for setUIType, returned unchanged by getUIType. A node whose type was never set
     * reports 0, which matches none of these constants.
     */
    public static final int EMAIL = 201;
    public static final int DIVIDER = 202;
    public static final int DEPARTMENT = 203;
    public static final int NAME = 204;
    public static final int CLOUNDDOUCMENT = 205;
    public static final int GRAY_DEVIDER = 206;
    public static final int NAME_VALUE = 207;
    public static final int NAME_VALUE_HIGH_LIGHT = 208;
    public static final int TOP = 209;
    public static final int PHONE_TPYE = 210;

    public String getItemContentTitle() {
        return itemContentTitle;
    }

    public void setItemContentTitle(String itemContentTitle) {
        this.itemContentTitle = itemContentTitle;
    }

    @Override
    public int getUIType() {
        return this.itemType;
    }

    public void setUIType(int type) {
        this.itemType = type;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExtraContent() {
        return extraContent;
    }

    public void setExtraContent(String extraContent) {
        this.extraContent = extraContent;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public void setUniqueName(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    /**
     * Always 0, because no id field exists; setId below changes nothing.
     */
    @Override
    public long getId() {
        return 0;
    }

    /**
     * Always null, whatever was passed to setStringId.
     */
    @Override
    public String getStringId() {
        return null;
    }

    /**
     * Always null, whatever was passed to setUri.
     */
    @Override
    public Uri getUri() {
        return null;
    }

    /**
     * Kept so the type has the same setters as the other nodes; the argument is discarded.
     */
    public void setId(long id) {

    }

    public void setStringId(String id) {

    }

    public void setUri(Uri uri) {

    }
}
